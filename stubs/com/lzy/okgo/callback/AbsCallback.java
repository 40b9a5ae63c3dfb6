/*
 * Stand-in for OkGo 2's callback base (com.lzy.okgo.callback.AbsCallback). Order: onBefore, then
 * convertSuccess and onSuccess, or onError, then onAfter.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Before the request is built: headers and params may still be added to it. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns the answer into T, on OkHttp's thread; an exception goes to onError. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** No answer (response null), or convertSuccess failed. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Last, after onSuccess (e null) or onError (t null). */
    public void onAfter(T t, Exception e) {
    }
}
