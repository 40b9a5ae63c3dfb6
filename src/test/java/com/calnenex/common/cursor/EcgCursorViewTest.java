package com.calnenex.common.cursor;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calnenex.common.DeviceType;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.ScreenGeometry;
import com.calnenex.param.ecg.EcgConstant;
import com.calnenex.param.ecg.EcgDisplayInfo;
import com.calnenex.param.ecg.EcgWaveDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EcgCursorViewTest {

    static MotionEvent touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void cursorsMeasureIntervalsAndAmplitudesOnTheTrace() {
        ScreenGeometry screen = new ScreenGeometry();
        screen.setGeometry(304.8f, 406.4f, 5f); // 4 px per mm
        EcgConfig config = new EcgConfig(EcgConstant.ECG_TYPE.ECG_1, 500, 200,
                EcgConstant.BTA_DATA_TYPE.BAT, 0, 0, DeviceType.DEVICE_TYPE.A04);
        EcgDisplayInfo info = new EcgDisplayInfo(screen, config, new EcgWaveDrawer());
        // 25 mm/s at 4 px/mm: 10 ms per pixel
        final short oneMv = (short) Math.round(1000 / config.getScaleFactor());
        CursorDataSource trace = new CursorDataSource() {
            public short getSample(int ch, int pos) {
                return pos >= 350 && pos < 450 ? oneMv : 0; // R wave between x 350 and 450
            }
            public int getMeasureChannelsNum() { return 1; }
            public int getMeasureSingleChannelWidth() { return 800; }
            public int getmOffsetLeft() { return 0; }
            public int getmOffsetY() { return 0; }
        };

        // Seven cursors 100 px apart: P = 100 px, PR = 200 px, QRS = 200 px
        EcgCursorView cursors = new EcgCursorView(info, new Rect(0, 0, 800, 400), trace);
        assertEquals(1000, cursors.pInterval);
        assertEquals(2000, cursors.prInterval);
        assertEquals(2000, cursors.qrsInterval);
        // R cursor (x 400) on the wave, Q cursor (x 300) on the baseline
        assertEquals(oneMv * config.getScaleFactor() / 1000f, cursors.qrsValues[0], 0.002f);

        // Drag the second cursor from 200 to 250 (within its 20 px touch band): P grows by 500 ms
        cursors.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100));
        for (int x = 205; x <= 250; x += 5) {
            cursors.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 100));
        }
        assertEquals(1500, cursors.pInterval);

        // Bounds from x 100: the cursors still read the trace from the view's left edge
        EcgCursorView shifted = new EcgCursorView(info, new Rect(100, 0, 900, 400), trace);
        assertEquals(oneMv * config.getScaleFactor() / 1000f, shifted.qrsValues[0], 0.002f);

        IntervalCursorView intervals = new IntervalCursorView(info, new Rect(0, 0, 600, 400));
        assertEquals(1000, intervals.intervals[0]);

        // Zooming the paper speed in halves the time per pixel
        info.zoomIn();
        EcgCursorView zoomed = new EcgCursorView(info, new Rect(0, 0, 800, 400), trace);
        assertEquals(500, zoomed.pInterval);
    }
}
