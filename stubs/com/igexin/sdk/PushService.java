/*
 * Stand-in for the GeTui push SDK's PushService (com.igexin.sdk): the service an app extends and
 * names in PushManager.initialize. Without a push server it has nothing to bind.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
