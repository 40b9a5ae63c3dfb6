/*
 * Stand-in for OkGo 2 (com.lzy.okgo), the request library over OkHttp: only the members the app
 * calls. Every request is handed on to OkHttp 3.12; callbacks are delivered on the main looper.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {
    private static Application context;
    private static OkGo instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    /**
     * The builder starts from OkHttp's 10 second connect, read and write timeouts, whereas OkGo 2
     * sets 60 seconds on each.
     */
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount;

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public synchronized OkGo setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** Only NO_CACHE exists: every request goes to the network. */
    public OkGo setCacheMode(CacheMode mode) {
        // The mode is kept, but no request reads it.
        cacheMode = mode;
        return this;
    }

    public OkGo setCacheTime(long millis) {
        // Stored and never read, whereas OkGo 2 uses it as how long a cached answer stays valid.
        cacheTime = millis;
        return this;
    }

    /** How many times a request that failed without a response is sent again. */
    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Logs each request and its answer under the given tag. */
    public synchronized OkGo debug(final String tag) {
        // Only the method, url and status code are logged, whereas OkGo 2's logging interceptor
        // also writes headers and bodies.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Log.d(tag, "--> " + request.method() + " " + request.url());
                Response response = chain.proceed(request);
                Log.d(tag, "<-- " + response.code() + " " + request.url());
                return response;
            }
        });
        client = null;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            // Rebuilt clients share the dispatcher, so cancelTag reaches every request.
            client = builder.build();
            builder.dispatcher(client.dispatcher()).connectionPool(client.connectionPool());
        }
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(getOkHttpClient().dispatcher().queuedCalls());
        calls.addAll(getOkHttpClient().dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }
}
