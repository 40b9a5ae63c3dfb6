/*
 * Runs one background job per instance, and the job starts in the constructor. begin() calls
 * onStart on the main thread and hands doAsync to a shared thread pool. It then posts either
 * onSuccess with the result or onFailed with a message back to the main looper.
 */
package com.dallatec.public_library.basic.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务：创建即开始执行。
 * onStart() 在主线程执行，doAsync() 在工作线程执行，结果在主线程回调 onSuccess() 或 onFailed()。
 *
 * @param <T> doAsync 的结果类型
 */
public abstract class AsyncUtils<T> {
    /**
     * The pool is shared by all instances; a cached pool reuses idle threads and adds new ones
     * when all are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncUtils() {
        // On the main thread the job starts before the constructor returns. Subclass fields set in
        // their own initializers or constructor are therefore not yet assigned when onStart runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    begin();
                }
            });
        }
    }

    private void begin() {
        onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = doAsync();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // Only Exception is caught here; an Error thrown by doAsync reaches neither
                    // callback.
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An exception without a message falls back to toString(), such as
                            // "java.lang.NullPointerException".
                            onFailed(e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * 任务开始前，主线程
     */
    public void onStart() {
    }

    /**
     * 后台执行的工作，工作线程
     */
    public abstract T doAsync() throws Exception;

    /**
     * doAsync 正常返回，主线程
     */
    public abstract void onSuccess(T result);

    /**
     * doAsync 抛出异常，主线程
     *
     * @param message 异常信息
     */
    public void onFailed(String message) {
    }
}
