/*
 * Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk): an outside push service. It
 * records what the app registers and whether push is on; no push server is reached, so no client
 * id or message ever arrives.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static PushManager instance;

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    private boolean pushOn;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        pushServiceClass = pushService;
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        intentServiceClass = intentService;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }
}
