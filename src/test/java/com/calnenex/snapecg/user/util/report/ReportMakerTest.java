package com.calnenex.snapecg.user.util.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.util.DateUtil;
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
        long time = System.currentTimeMillis();
        Record record = new Record();
        record.id = String.valueOf(time);
        record.createRecordTime = DateUtil.formatTimestamp(time, "yyyyMMddHHmmss");
        record.duration = "3";
        RecordItem item = new RecordItem();
        item.fileName = "seg";
        item.fileTime = record.createRecordTime;
        record.recordItems.add(item);
        TestServer.writeMed(EcgUtil.getRecordFolder(record), "seg", time, new short[]{800, 1000, 600});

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

        assertNotNull(made[1], made[0]);
        byte[] png = Files.readAllBytes(new File(made[0]).toPath());
        assertTrue(png.length > 1000);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }
}
