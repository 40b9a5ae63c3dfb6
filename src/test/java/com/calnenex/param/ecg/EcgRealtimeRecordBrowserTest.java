/*
 * Writes a two-minute one-lead record with PackageFileWriter, opens it in EcgRealtimeRecordBrowser
 * at second 50 and checks the rendered cache bitmap. It then spreads two fingers to double the
 * paper speed, scrolls one second, and taps the mark bar to jump to the next mark and back to the
 * previous one. Jumps are polled through getmTimeIndex2PackageNum, which counts samples, so 90 s
 * reads as 18000. Grid and standard rectangle are hidden so that only the trace draws dark pixels.
 */
package com.calnenex.param.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calnenex.common.ScreenGeometry;
import com.calnenex.file.ByteHeader;
import com.calnenex.file.PackageFileWriter;
import com.calnenex.file.io.SampleEncoder;

import java.io.File;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class EcgRealtimeRecordBrowserTest {
    /**
     * Samples per second; also the unit of getmTimeIndex2PackageNum, where second s reads as s *
     * RATE.
     */
    static final int RATE = 200;
    static final int SECONDS = 120;
    /** 1 mV at the default gain of 200 */
    static final short ONE_MV = 273;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One-lead record, flat but for a 1 mV plateau during second 50; marks at 20 s and 90 s. */
    EcgData writeRecord() throws Exception {
        ByteHeader ecgType = new ByteHeader();
        ecgType.byte0 = 0;
        ecgType.byte2 = 2; // 200 Hz
        LinkedList<ByteHeader> types = new LinkedList<>();
        types.add(ecgType);
        File dir = new File(tmp.getRoot(), "1700000000000");
        dir.mkdirs();
        PackageFileWriter writer = new PackageFileWriter(false);
        writer.write(1700000000000L, dir.getPath() + "/", "rec", SECONDS, "A07130601001".getBytes(),
                (byte) 1, types, new byte[0]);
        SampleEncoder ecg = new SampleEncoder((byte) 0);
        // Each second becomes one packet: RATE samples at the 2048 baseline, raised by ONE_MV only
        // during second 50.
        for (int s = 0; s < SECONDS; s++) {
            for (int i = 0; i < RATE; i++) {
                ecg.writeSamples(new short[]{(short) (2048 + (s == 50 ? ONE_MV : 0))});
            }
            writer.writeBytes(ecg.getType(), ecg.toPacket());
            // The flag is set after seconds 19 and 89 are written, so it falls on the index
            // records of seconds 20 and 90, the two marks getEvents returns.
            if (s + 1 == 20 || s + 1 == 90) {
                writer.markFlushPending(); // flags the index record that starts the next second
            }
            writer.flushAll();
        }
        writer.finish();
        return new EcgData(tmp.getRoot().getPath() + "/", "2023-11-14", "1700000000000",
                new String[]{"rec"}, SECONDS);
    }

    static boolean darkNear(Bitmap bmp, int x, int y) {
        for (int dy = -2; dy <= 2; dy++) {
            // No bounds check: callers test rows 40 and 80, whose 2 px band stays inside the 300
            // px view.
            if (Color.red(bmp.getPixel(x, y + dy)) < 128) {
                return true;
            }
        }
        return false;
    }

    static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long t = SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1 at the same height; only x differs.
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void storedRecordScrollsZoomsAndJumpsBetweenMarks() throws Exception {
        ScreenGeometry geometry = new ScreenGeometry();
        geometry.setGeometry(304.8f, 406.4f, 5f); // 4 px per mm: 100 px per second at 25 mm/s
        ScreenGeometry.apply(geometry);
        EcgRealtimeRecordBrowser browser = new EcgRealtimeRecordBrowser(RuntimeEnvironment.getApplication(), null);
        browser.setGridVisible(false);
        browser.setStandRectVisible(false);
        browser.openData(writeRecord(), 50, null);
        browser.layout(0, 0, 800, 300);
        assertEquals(2, browser.getEvents().size());

        // Second 50 is centred: the plateau runs from x 400 to 500, 1 mV (40 px) above the baseline at 80
        Bitmap bmp = browser.getCache();
        assertTrue(darkNear(bmp, 450, 40));
        assertTrue(!darkNear(bmp, 450, 80));
        // x 350 and 550 lie in seconds 49 and 51, back on the baseline.
        assertTrue(darkNear(bmp, 350, 80));
        assertTrue(darkNear(bmp, 550, 80));

        // Two fingers spread horizontally: paper speed doubles, the plateau is 200 px wide
        browser.enableTouch();
        browser.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 150));
        browser.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 150));
        browser.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 150));
        browser.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300, 500, 150));
        // The pointers move from 200 px apart to 206 px apart along x only.
        browser.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 298, 504, 150));
        // The x scale goes from 25 to 50 mm/s, so one second now spans 200 px.
        assertEquals(50f, browser.reader.getXScale(), 0f);
        browser.getCache();
        // The cache is fetched twice and only the second bitmap is checked, here and after the
        // scroll.
        bmp = browser.getCache();
        int dark = 0;
        for (int x = 0; x < 800; x++) {
            if (darkNear(bmp, x, 40)) {
                dark++;
            }
        }
        // Counts columns with dark pixels near y 40; the 1 s plateau at 200 px per second should
        // give 200 columns, within 6.
        assertEquals(200, dark, 6);
        assertTrue(darkNear(bmp, 500, 40));

        // Scroll 1 s forward: the plateau moves 200 px left
        browser.scrollHorizontal(200);
        browser.getCache();
        bmp = browser.getCache();
        assertTrue(darkNear(bmp, 300, 40));
        assertTrue(!darkNear(bmp, 500, 40));

        // A tap on the right half of the mark bar jumps to the next mark (90 s)
        browser.handleTap(touch(MotionEvent.ACTION_UP, 700, 295));
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms, for at most 10 s, until the position reaches 90 * 200 = 18000
        // samples.
        while (browser.getmTimeIndex2PackageNum() != 90L * RATE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(90L * RATE, browser.getmTimeIndex2PackageNum());
        // and the left half back to the previous one (20 s); taps count again once the hint of the
        // last jump has been drawn away
        deadline = System.currentTimeMillis() + 10000;
        // Redraw and tap repeat every 50 ms, for at most 10 s, until the position reads 20 * 200 =
        // 4000 samples.
        while (browser.getmTimeIndex2PackageNum() != 20L * RATE && System.currentTimeMillis() < deadline) {
            browser.getCache();
            browser.handleTap(touch(MotionEvent.ACTION_UP, 100, 295));
            Thread.sleep(50);
        }
        assertEquals(20L * RATE, browser.getmTimeIndex2PackageNum());
    }
}
