/*
 * Stand-in for OkGo 2's request builder (com.lzy.okgo.request.BaseRequest): collects url, tag,
 * params, headers and timeouts, then sends the request through OkHttp, blocking (execute()) or
 * with a callback (execute(AbsCallback)).
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    protected long readTimeOut;
    protected long writeTimeOut;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();

    public BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R readTimeOut(long millis) {
        readTimeOut = millis;
        return (R) this;
    }

    public R writeTimeOut(long millis) {
        writeTimeOut = millis;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                this.params.put(entry.getKey(), entry.getValue());
            }
        }
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        params.put(key, String.valueOf(value));
        return (R) this;
    }

    public R params(String key, float value) {
        params.put(key, String.valueOf(value));
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public HttpParams getParams() {
        return params;
    }

    /** The method, url and body of the request; headers and tag are added by build(). */
    protected abstract Request.Builder prepare();

    private Request build() {
        Request.Builder builder = prepare().tag(tag);
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private Call newCall(Request request) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        return client.newCall(request);
    }

    /** Sends the request on the calling thread and returns the answer; the caller closes it. */
    public Response execute() throws Exception {
        Call call = newCall(build());
        for (int tries = 0; ; tries++) {
            try {
                return call.execute();
            } catch (IOException e) {
                if (call.isCanceled() || tries >= OkGo.getInstance().getRetryCount()) {
                    throw e;
                }
                call = call.clone();
            }
        }
    }

    /**
     * Calls onBefore on the calling thread, sends the request, turns the answer into T with
     * convertSuccess on OkHttp's thread, then calls onSuccess (or onError) and onAfter on the main
     * looper. A request cancelled by tag calls nothing more.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        Call call;
        try {
            call = newCall(build());
        } catch (Exception e) {
            deliverError(callback, null, null, e);
            return;
        }
        call.enqueue(new Callback() {
            private int tries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (tries++ < OkGo.getInstance().getRetryCount()) {
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final T result;
                try {
                    // Every status code reaches convertSuccess here, whereas OkGo 2 sends a 404 or
                    // 5xx answer to onError instead.
                    result = callback.convertSuccess(response);
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                    return;
                }
                OkGo.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        callback.onSuccess(result, call, response);
                        callback.onAfter(result, null);
                    }
                });
            }
        });
    }

    private static <T> void deliverError(final AbsCallback<T> callback, final Call call,
                                         final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isCanceled()) {
                    return;
                }
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
