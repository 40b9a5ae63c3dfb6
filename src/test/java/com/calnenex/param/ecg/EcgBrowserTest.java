/*
 * Draws live samples through EcgBrowser into a 400 by 300 bitmap and checks where the trace lands
 * at two gains. It then checks the heart rate derived from two beat events and its reset on
 * timeout. Pixel checks use darkNear, which looks for a dark pixel within 2 rows above or below a
 * point. ScreenGeometry.apply sets the 4 px per mm scale globally before the browser is built.
 */
package com.calnenex.param.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.calnenex.common.DeviceType;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.ScreenGeometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class EcgBrowserTest {

    static boolean darkNear(Bitmap bmp, int x, int y) {
        for (int dy = -2; dy <= 2; dy++) {
            int yy = y + dy;
            // Rows outside the bitmap are skipped, so points near the top or bottom edge can be
            // tested without an exception.
            if (yy >= 0 && yy < bmp.getHeight() && Color.red(bmp.getPixel(x, yy)) < 128) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void liveSamplesAreDrawnWhereTheyLieAndZoomAndHeartRateFollow() {
        ScreenGeometry geometry = new ScreenGeometry();
        geometry.setGeometry(304.8f, 406.4f, 5f); // 4 px per mm both ways
        ScreenGeometry.apply(geometry);
        EcgConfig config = new EcgConfig(EcgConstant.ECG_TYPE.ECG_1, 500, 200,
                EcgConstant.BTA_DATA_TYPE.BAT, 0, 0, DeviceType.DEVICE_TYPE.A04);

        EcgBrowser browser = new EcgBrowser(RuntimeEnvironment.getApplication());
        browser.setConfig(config);
        browser.setSimple(true);
        browser.setBackgroundColor(Color.WHITE);
        browser.setEcgColor(Color.BLACK);
        browser.setScale(10f, 25f);
        browser.layout(0, 0, 400, 300);
        final short[] heartRate = {0};
        browser.setEcgBrowserInteractive(new EcgEventListener() {
            public void onResultReceived(short rate, boolean visible, int color, String label) {
                heartRate[0] = rate;
            }
            public void onEcgDataAdded(RecordInfo recordInfo) {}
            public void onEcgDataRemoved(RecordInfo recordInfo) {}
            public void onChannelChanged(int channel) {}
            public void clearData() {}
            public void onSizeChanged(int x, int y) {}
            public void onWidthChanged(int width) {}
            public void reset() {}
        });

        // 100 px/s at 500 Hz: 5 samples per column. 200 columns flat, 50 columns at +1 mV, 50 flat.
        short oneMv = (short) Math.round(1000 / config.getScaleFactor());
        // Samples 1000 to 1249 fill columns 200 to 249 of the 300 columns of data. The checks
        // expect them between x 300 and 350, so the data ends at the right edge of the 400 px
        // view.
        for (int i = 0; i < 1500; i++) {
            browser.addEcgData(new short[]{(short) (i >= 1000 && i < 1250 ? oneMv : 0)});
        }
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        browser.drawFrame(new Canvas(bmp));

        int baseline = 2 * 10 * 4; // channel spacing 2 mV at 10 mm/mV, 4 px/mm
        int mv = 10 * 4;
        // x 200 and x 380 lie in the flat parts and x 325 in the middle of the plateau, one mV (40
        // px) higher.
        assertTrue(darkNear(bmp, 200, baseline));
        assertTrue(darkNear(bmp, 325, baseline - mv));
        assertTrue(!darkNear(bmp, 325, baseline));
        assertTrue(!darkNear(bmp, 200, baseline - mv));
        assertTrue(darkNear(bmp, 380, baseline));

        // Doubling the gain to 20 mm/mV doubles both the channel spacing and the step: baseline at
        // 160 px, plateau at 80 px.
        browser.setScale(20f, 25f);
        bmp.eraseColor(Color.WHITE);
        browser.drawFrame(new Canvas(bmp));
        int baseline2 = 2 * 20 * 4;
        assertTrue(darkNear(bmp, 325, baseline2 - 2 * mv));
        assertTrue(!darkNear(bmp, 325, baseline2 - mv));

        browser.addEvent(new EcgEvent(1000, 1, "N", 0, 0));
        browser.addEvent(new EcgEvent(1400, 1, "N", 0, 0));
        // The two events are 400 samples apart, 0.8 s at 500 Hz, so 60 / 0.8 = 75 beats per
        // minute, sent to the listener and also held by the browser.
        assertEquals(75, heartRate[0]);
        assertEquals(75, browser.getHeartRate());
        browser.onRTimeout();
        assertEquals(0, heartRate[0]);
    }
}
