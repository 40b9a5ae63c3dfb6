/*
 * Checks AsyncUtils' threading contract under Robolectric. onStart runs synchronously inside the
 * anonymous subclass's construction on the creating thread, doAsync runs on another thread, and
 * onSuccess or onFailed is delivered back on the main thread. Robolectric's main looper runs
 * posted work only when idled, so awaitEvents idles it while polling.
 */
package com.dallatec.public_library.basic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncUtilsTest {
    private final List<String> events = new ArrayList<>();
    private Thread startThread, workThread, resultThread;

    /**
     * Polls every 5 ms for up to 5 s. Each pass idles the main looper so that a result posted by
     * the worker gets delivered; on timeout the test fails, showing the events seen so far.
     */
    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("events so far: " + events);
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void runsWorkOffTheMainThreadAndDeliversTheResultOnIt() throws Exception {
        Thread main = Thread.currentThread();
        new AsyncUtils<Integer>() {
            @Override
            public void onStart() {
                startThread = Thread.currentThread();
                events.add("start");
            }

            @Override
            public Integer doAsync() {
                workThread = Thread.currentThread();
                return 1;
            }

            @Override
            public void onSuccess(Integer result) {
                resultThread = Thread.currentThread();
                events.add("success " + result);
            }
        };
        // onStart has already run inside the constructor, but the result has not been delivered
        // because the looper has not been idled yet.
        assertEquals("[start]", events.toString());
        awaitEvents(2);
        assertEquals("[start, success 1]", events.toString());
        assertSame(main, startThread);
        assertNotSame(main, workThread);
        assertSame(main, resultThread);
    }

    @Test
    public void exceptionInWorkReachesOnFailedOnTheMainThread() throws Exception {
        Thread main = Thread.currentThread();
        new AsyncUtils<Object>() {
            @Override
            public Object doAsync() throws Exception {
                // The expected event shows that onFailed receives this exception's message, "zip
                // failed".
                throw new java.io.IOException("zip failed");
            }

            @Override
            public void onSuccess(Object result) {
                events.add("success");
            }

            @Override
            public void onFailed(String message) {
                resultThread = Thread.currentThread();
                events.add("failed " + message);
            }
        };
        // This subclass records nothing in onStart, so the single event is the failure.
        awaitEvents(1);
        assertEquals("[failed zip failed]", events.toString());
        assertSame(main, resultThread);
    }
}
