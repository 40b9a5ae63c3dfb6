package com.calnenex.snapecg.user.chart;

import static org.junit.Assert.assertEquals;

import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EcgRecordAnalyzerTest {

    /** A 3 s recording not yet analysed, not stored: three beats (RR 800, 1000, 600 ms) in its segment "seg". */
    public static Record recorded(long time) throws Exception {
        Record record = new Record();
        record.id = String.valueOf(time);
        record.fileUniqueId = UUID.randomUUID().toString();
        record.createRecordTime = DateUtil.formatTimestamp(time, "yyyyMMddHHmmss");
        record.duration = "3";
        record.averageHeartRate = "";
        RecordItem item = new RecordItem();
        item.fileName = "seg";
        item.fileTime = record.createRecordTime;
        record.recordItems.add(item);
        TestServer.writeMed(EcgUtil.getRecordFolder(record), "seg", time, new short[]{800, 1000, 600});
        return record;
    }

    /** Analysis of a recording: heart rate min, max and mean from its beats, saved to the record. */
    @Test
    public void heartRatesOfTheRecordedBeats() throws Exception {
        // files first: the app's upload thread may pick up the stored record and analyse it at once
        Record record = recorded(System.currentTimeMillis());
        EcgDataManager.getInstance().insertRecord(record, false);

        EcgRecordAnalyzer analyzer = new EcgRecordAnalyzer(record);

        assertEquals(60, analyzer.getMinRate());
        assertEquals(100, analyzer.getMaxRate());
        assertEquals(78, analyzer.getAverageRate());
        assertEquals("78", EcgDataManager.getInstance().findRecordByUniqueId(record.fileUniqueId).averageHeartRate);
    }

    /** A record of several files, under 10 minutes in all: its rates are its beats per minute, here 60 bpm. */
    @Test
    public void heartRatesOfAShortMultiFileRecord() throws Exception {
        long time = System.currentTimeMillis();
        Record record = recorded(time);
        short[] minute = new short[60];
        Arrays.fill(minute, (short) 1000);
        for (String name : new String[]{"seg1", "seg2"}) {
            RecordItem item = new RecordItem();
            item.fileName = name;
            item.fileTime = record.createRecordTime;
            record.recordItems.add(item);
            TestServer.writeMed(EcgUtil.getRecordFolder(record), name, time, minute);
        }

        EcgRecordAnalyzer analyzer = new EcgRecordAnalyzer(record);

        assertEquals(60, analyzer.getAverageRate(), 1);
    }
}
