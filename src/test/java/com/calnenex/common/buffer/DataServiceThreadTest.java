/*
 * Checks that a DataServiceThread can be stopped and started again and still publish what it is
 * fed. The thread is built with the SDK low-pass filter off, then started and fed samples of 1
 * until its published source shows one. It is then stopped and started again once the finish
 * listener has fired, and fed samples of 2. The new value means that an entry left over from the
 * first run cannot satisfy the second check.
 */
package com.calnenex.common.buffer;

import static org.junit.Assert.assertTrue;

import com.calnenex.sdk.SdkHelper;
import com.calnenex.standin.DeviceInRange;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataServiceThreadTest {

    @Test
    public void restartedThreadReplaysNewSamplesToItsPublisher() throws Exception {
        // raw samples, so that the publisher's buffer holds what was sent
        SdkHelper.getInstance().setLowPassFilter(false);
        // The filter is off only while the thread is built, and the finally block turns it back
        // on, so the shared SdkHelper singleton is restored even if the constructor throws.
        DataServiceThread thread;
        try {
            thread = new DataServiceThread();
        } finally {
            SdkHelper.getInstance().setLowPassFilter(true);
        }
        thread.loadSourceId();
        final CountDownLatch finished = new CountDownLatch(1);
        thread.setFinishListener(finished::countDown);
        thread.start();
        assertTrue(replays(thread, (short) 1));
        thread.stop();
        assertTrue(finished.await(5, TimeUnit.SECONDS));

        thread.start();
        try {
            assertTrue(replays(thread, (short) 2));
        } finally {
            thread.stop();
        }
    }

    /** Sends 100 samples of the value; true once the publisher's newest entry is one of them. */
    private static boolean replays(DataServiceThread thread, short value) {
        for (int i = 0; i < 100; i++) {
            thread.onShortArray(new short[]{value});
        }
        SampleSource published = thread.getSource();
        DataObject newest = new DataObject();
        // getMark().count is read as the index of the newest published entry. The wait polls for
        // up to 5000 ms until that entry has a positive timestamp and holds a short array whose
        // first value is the one sent.
        return DeviceInRange.waitFor(() -> published.getTimestamp(published.getMark().count, newest) > 0
                && newest.getValue() instanceof short[] && ((short[]) newest.getValue())[0] == value, 5000);
    }
}
