/*
 * Checks report output on a 3 s recording of three beats: rendering a report image, and reading
 * beat data from a chosen start second.
 */
package com.calnenex.snapecg.user.util.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calnenex.snapecg.user.chart.EcgRecordAnalyzerTest;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.util.EcgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportMakerTest {

    /** Report rendering: the first minute of a recording becomes a report image. */
    @Test
    public void rendersTheRecordAsAnImage() throws Exception {
        Record record = EcgRecordAnalyzerTest.recorded(System.currentTimeMillis());

        // Slot 0 receives the image path and slot 1 a failure text; the array lets the anonymous
        // callback write results that the test reads.
        String[] made = new String[2];
        ReportMaker.createReport(record, false, new ReportMaker.ReportCallback() {
            @Override
            public void onReportCreated(String filePath, int index) {
                made[0] = filePath;
            }

            @Override
            public void onReportFailed(String errorMessage) {
                made[1] = "failed: " + errorMessage;
            }
        }, (short) 0);
        TestServer.waitFor(() -> made[0] != null || made[1] != null);

        // On failure, the callback's error message becomes the assertion message.
        assertNotNull(made[1], made[0]);
        byte[] png = Files.readAllBytes(new File(made[0]).toPath());
        assertTrue(png.length > 1000);
        // Bytes 1 to 3 of a PNG signature spell PNG.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }

    /** Reading a recording from a start second: seconds 1 and 2 of a 3 s recording, at 60 and 100 bpm. */
    @Test
    public void readsFromTheGivenStartSecond() throws Exception {
        Record record = EcgRecordAnalyzerTest.recorded(System.currentTimeMillis());

        FileDataHolder data = FileDataHolder.readFileFrom(EcgUtil.getRecordMedPath(record, 0), (short) 1);

        assertEquals(2, data.durationSeconds);
        // Skipping second 0 drops the 800 ms interval, leaving 1000 and 600 ms, which are 60 and
        // 100 bpm with a mean of 80; the mean interval, 800 ms, would give 75.
        assertEquals(80, data.averageHeartRate);
    }
}
