/*
 * Stand-in for OkGo 2's image callback (com.lzy.okgo.callback.BitmapCallback): decodes the body.
 */
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {

    @Override
    public Bitmap convertSuccess(Response response) throws Exception {
        try {
            return BitmapFactory.decodeStream(response.body().byteStream());
        } finally {
            response.close();
        }
    }
}
