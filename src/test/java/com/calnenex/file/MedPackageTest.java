/*
 * Round-trips the MED package format. write builds a package with PackageFileWriter, one second
 * per loop pass, from ECG, temperature, result and event packets, and can leave it unfinished. The
 * tests read it back through Collector, PackageFileReader, MedFileApi and MedFileReader. An
 * unfinished package keeps a rec_main.index file; IndexedFileWriter.repair must rebuild the
 * package from that file and delete it. Further checks cover the gain and pacing flags of a sample
 * header, and the exceptions raised for foreign or newer data and for a repair with no index.
 * Collector is public so that RecordingThreadTest can read recordings back the same way.
 */
package com.calnenex.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnenex.episode.Episode;
import com.calnenex.file.dat.DatDataImporterTest;
import com.calnenex.file.exception.NoFileException;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;
import com.calnenex.file.io.PacketBuilder;
import com.calnenex.file.io.ParamEncoder;
import com.calnenex.file.io.SampleEncoder;
import com.calnenex.file.io.ShortEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedPackageTest {

    static final int RATE = 200;
    static final int SECONDS = 6;
    static final long RECORD_TIME = 1700000000000L;
    static final long USER_ID = 4711;
    /** atrial fibrillation marker per second: onset (4 beats back) at 2, ongoing at 3, 4 */
    static final short[] AF = {0, 0, 4, 2, 2, 0};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static short sample(int i) {
        // The samples already carry the 2048 offset and cycle through 2048..3547 in steps of 37;
        // for example, i = 41 gives 1517 % 1500 = 17, so 2065.
        return (short) (2048 + (i * 37) % 1500);
    }

    static ByteHeader type(int id, int sampleCode) {
        // A header entry for one packet type: byte0 holds the type id and byte2 the sample code,
        // which the reader returns through getTypeInfo.
        ByteHeader h = new ByteHeader();
        h.byte0 = (byte) id;
        h.byte2 = (byte) sampleCode;
        return h;
    }

    /**
     * Writes SECONDS seconds of one-lead ECG, one temperature, one result per second; returns the
     * main file's path.
     */
    String write(boolean finish) throws Exception {
        LinkedList<ByteHeader> types = new LinkedList<>();
        // Declares ECG (0) and result (23) with code 2, and temperature (21) with code 1. Each
        // writeBytes below passes the matching encoder's getType().
        types.add(type(0, 2));
        types.add(type(23, 2));
        types.add(type(21, 1));
        HashMap<String, String> ext = new HashMap<>();
        ext.put("device", "ECG-12");
        PackageFileWriter writer = new PackageFileWriter();
        // The device id bytes and the XML extension map go into the header, where the first test
        // reads them back.
        writer.write(RECORD_TIME, tmp.getRoot().getPath() + "/", "rec", USER_ID,
                "A07130601001".getBytes(), (byte) 1, types, XmlMapHelper.toXmlBytes(ext));
        SampleEncoder ecg = new SampleEncoder((byte) 0);
        ShortEncoder temp = new ShortEncoder();
        ParamEncoder params = new ParamEncoder();
        PacketBuilder events = new PacketBuilder();
        for (int s = 0; s < SECONDS; s++) {
            for (int i = 0; i < RATE; i++) {
                // Adds 200 samples one call at a time, then writes them as a single ECG packet for
                // the second.
                ecg.writeSamples(new short[]{sample(s * RATE + i)});
            }
            writer.writeBytes(ecg.getType(), ecg.toPacket());
            temp.writeShort((short) (360 + s));
            writer.writeBytes(temp.getType(), temp.toPacket());
            EcgRecordFields beat = new EcgRecordFields();
            // Result fields depend on s, so second 2 reads back as timestamp 2000 ms, heart rate
            // 72 and PR 850. AF[s] goes in as the extra field.
            beat.timestamp = s * 1000;
            beat.heartRate = (short) (70 + s);
            beat.prInterval = 850;
            beat.qtInterval = 1;
            beat.extra = AF[s];
            params.writeParams(beat);
            writer.writeBytes(params.getType(), params.toPacket());
            if (s == 1) {
                // A single lead-off flag, at 1500 ms and only in second 1. It reads back as
                // TYPE_LEAD_OFF with value 1 at RECORD_TIME + 1500.
                events.writeFlag(1500, true);
                writer.writeBytes(events.getType(), events.toPacket());
            }
            writer.flushAll();
        }
        // Without finish, rec_main.index stays beside the main file, which the repair tests need.
        // With finish, the index is gone and rec_trend.MED exists.
        if (finish) {
            writer.finish();
        }
        return new File(tmp.getRoot(), "rec_main.MED").getPath();
    }

    /** A Reader that also keeps the temperatures, beats and events of the file it reads. */
    public static class Collector extends DatDataImporterTest.Reader {
        /**
         * Filled by the reader's callbacks in file order, and read by the tests after readData or
         * readSeconds.
         */
        public final ArrayList<Short> temps = new ArrayList<>();
        public final ArrayList<EcgRecordFields> beats = new ArrayList<>();
        public final ArrayList<EventEntry> events = new ArrayList<>();

        @Override
        public void accept(short e) {
            temps.add(e);
        }

        @Override
        public void onParams(EcgRecordFields fields) {
            beats.add(fields);
        }

        @Override
        public void onEvent(EventEntry e) {
            events.add(e);
        }
    }

    @Test
    public void packageReadsBackHeaderSecondsAndEveryPacketType() throws Exception {
        String path = write(true);
        assertTrue(new File(tmp.getRoot(), "rec_trend.MED").exists());
        assertTrue(!new File(tmp.getRoot(), "rec_main.index").exists());

        Collector parser = new Collector();
        parser.open(path);
        PackageFileReader reader = parser.getPackageReader();
        MedHeader header = reader.getHeader();
        assertEquals(RECORD_TIME, header.recordTime);
        assertEquals(USER_ID, header.userId);
        assertEquals("A07130601001", new String(header.deviceId));
        assertEquals(2, header.getTypeInfo(23).byte2);
        assertEquals("ECG-12", header.decodeExtension(XmlMapCodec.getDecoder()).get("device"));
        assertEquals(SECONDS, reader.getSecondCount());

        // Reading 3 seconds from second 2 yields samples 400..999, temperatures 362..364, and a
        // first result at 2000 ms with heart rate 72.
        parser.readSeconds((short) 2, (short) 3);
        assertEquals(3 * RATE, parser.ecg.size());
        for (int i = 0; i < parser.ecg.size(); i++) {
            assertEquals(sample(2 * RATE + i), (short) parser.ecg.get(i));
        }
        assertEquals(3, parser.temps.size());
        assertEquals(362, (short) parser.temps.get(0));
        assertEquals(72, parser.beats.get(0).heartRate);
        assertEquals(850, parser.beats.get(0).prInterval);
        assertEquals(2000, parser.beats.get(0).timestamp);
        parser.close();

        final ArrayList<Short> all = new ArrayList<>();
        // Keeps the first value of each onSamples array. Over the whole file this gives 1200
        // values, the last being sample(1199).
        Collector api = new Collector() {
            @Override
            public void onSamples(short[] samples) {
                all.add(samples[0]);
            }
        };
        MedFileApi.writeAll(MedFileApi.readFile("test", path), api);
        assertEquals(SECONDS * RATE, all.size());
        assertEquals(sample(SECONDS * RATE - 1), (short) all.get(all.size() - 1));
        assertEquals(1, api.events.size());
        assertEquals(EventEntry.TYPE_LEAD_OFF, api.events.get(0).getType());
        assertEquals(1, api.events.get(0).getValue());
    }

    @Test
    public void medFileReaderGivesTrendEventsAndAfEpisodes() throws Exception {
        String path = write(true);

        MedFileReader reader = new MedFileReader();
        reader.load(path);

        assertEquals(SECONDS, reader.getRecords().size());
        // Each record starts s * 1000 ms after RECORD_TIME, so record 3 starts at RECORD_TIME +
        // 3000.
        assertEquals(RECORD_TIME + 3000, reader.getRecords().get(3).startTime);
        // the lead-off event of second 1, 1500 ms into the file
        assertEquals(1, reader.getEvents().size());
        assertEquals(RECORD_TIME + 1500, reader.getEvents().get(0).getTimestamp());

        ArrayList<Episode> episodes = reader.getRecordData();
        // Onset 4 at second 2 points to second 2 - 4 = -2, clamped to 0, so the start is
        // RECORD_TIME. Markers 2 at seconds 3 and 4, with 0 at second 5, close the episode after
        // 4000 ms.
        assertEquals(1, episodes.size());
        // onset at second 2 reaches 4 records back (clamped to the first), ends at second 4
        assertEquals(RECORD_TIME, episodes.get(0).startTime);
        assertEquals(4000, episodes.get(0).duration);
    }

    @Test
    public void unfinishedFileIsRepairedFromItsIndex() throws Exception {
        String path = write(false);
        File index = new File(tmp.getRoot(), "rec_main.index");
        assertTrue(index.exists());

        IndexedFileWriter.repair(path);

        assertTrue(!index.exists());
        Collector parser = new Collector();
        parser.open(path);
        // This check gives only a lower bound; the next test pins the count to exactly SECONDS.
        assertTrue(parser.getPackageReader().getSecondCount() >= SECONDS);
        parser.readSeconds((short) 0, (short) SECONDS);
        assertEquals(SECONDS * RATE, parser.ecg.size());
        short[] expected = new short[SECONDS * RATE];
        short[] actual = new short[SECONDS * RATE];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = sample(i);
            actual[i] = parser.ecg.get(i);
        }
        assertArrayEquals(expected, actual);
    }

    @Test
    public void repairedFileCountsExactlyTheSecondsItHolds() throws Exception {
        String path = write(false);
        IndexedFileWriter.repair(path);

        Collector parser = new Collector();
        parser.open(path);
        short count = parser.getPackageReader().getSecondCount();
        // Reading each second on its own must still total 1200 samples, so no second is counted
        // twice or left empty.
        for (short s = 0; s < count; s++) {
            parser.readSeconds(s, (short) 1);
        }
        assertEquals(SECONDS, count);
        assertEquals(SECONDS * RATE, parser.ecg.size());
    }

    @Test
    public void paperSpeedRecordIsNotTakenForPacing() {
        // the sample header has a gain (0x15) and a paper-speed (0x16) record, but no pacing (0x19) one
        RecordConfig config = RecordConfig.fromHeader(MedHeader.createSample());
        assertTrue(config.hasGainInfo);
        assertFalse(config.hasPacing);
    }

    @Test
    public void openRejectsUnknownFilesAndVersionsAndRepairMissingFiles() throws Exception {
        try {
            // A "DAT" prefix is refused as UnknowFileException, while a "MED" prefix followed by
            // another version byte is refused as UnsupportedVersionException.
            new PackageFileReader().open("DAT\1 not a package".getBytes());
            fail();
        } catch (UnknowFileException expected) {
        }
        try {
            new PackageFileReader().open("MED\5 future version".getBytes());
            fail();
        } catch (UnsupportedVersionException expected) {
        }
        try {
            // Repair needs the index file: both a missing main file and a finished file (whose
            // index is deleted) give NoFileException.
            IndexedFileWriter.repair(new File(tmp.getRoot(), "none_main.MED").getPath());
            fail();
        } catch (NoFileException expected) {
        }
        String finished = write(true);
        try {
            // a finished file has no index left to repair from
            IndexedFileWriter.repair(finished);
            fail();
        } catch (NoFileException expected) {
        }
    }
}
