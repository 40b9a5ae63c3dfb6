/*
 * Drives an EcgProcessor as the sampler does, one ECG sample per onShortArray call or one
 * accelerometer triple per onShortTriple call, and reads its output back from the cache. Synthetic
 * beats are sums of Gaussians placed at R peaks set by a list of RR intervals, with optional
 * drift. Helpers pick cache entries by type and order them by package number. The tests cover
 * heart rate and rhythm codes at two rates, no results from noise, an AF flag and episode for
 * irregular RR, accelerometer classes, and removal of drift.
 */
package com.calnenex.common.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calnenex.common.EcgConfig;
import com.calnenex.episode.Episode;
import com.calnenex.file.ByteHeader;
import com.calnenex.file.MedFileReader;
import com.calnenex.file.PackageFileWriter;
import com.calnenex.file.XmlMapHelper;
import com.calnenex.file.io.ParamEncoder;
import com.calnenex.param.ecg.EcgResult;
import com.calnenex.test.EcgAnalyzer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The live analysis as the sampler runs it: samples in through onShortArray/onShortTriple, results
 * out of its cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcgProcessorTest {

    /**
     * Sample rate of the default configuration; every time in seconds becomes a sample count
     * through it.
     */
    private final int rate = EcgConfig.getDefault().getSampleRate();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A P-QRS-T beat in ADC units, t seconds after its R peak. */
    static double beat(double t) {
        // Four Gaussians: 300 at the R peak (10 ms wide), -40 at 30 ms before it, 60 at 250 ms
        // after it (40 ms wide) and 30 at 160 ms before it (20 ms wide). At t = 0 the sum is about
        // 299.6, because the other terms are nearly zero there.
        return 300 * Math.exp(-t * t / (2 * 0.01 * 0.01))
                - 40 * Math.exp(-(t + 0.03) * (t + 0.03) / (2 * 0.01 * 0.01))
                + 60 * Math.exp(-(t - 0.25) * (t - 0.25) / (2 * 0.04 * 0.04))
                + 30 * Math.exp(-(t + 0.16) * (t + 0.16) / (2 * 0.02 * 0.02));
    }

    /** Feeds beats with the given RR intervals (s); drift(t) is added to every sample. */
    private void feedEcg(EcgProcessor p, double[] rrs, double drift) {
        // Each R peak lies at 0.5 s plus the sum of the intervals before it, taken from rPeak.
        List<Double> rPeaks = new ArrayList<Double>();
        for (int i = 0; i < rrs.length; i++) {
            rPeaks.add(rPeak(rrs, i));
        }
        // The signal runs to where one more beat would fall; 20 intervals of 1.0 s give 20.5 s
        // times the rate.
        int n = (int) (rPeak(rrs, rrs.length) * rate);
        for (int i = 0; i < n; i++) {
            double s = (double) i / rate;
            // Drift is a 0.1 Hz sine of amplitude drift plus a ramp of drift per 10 s; with drift
            // 600 the ramp reaches 1230 at 20.5 s.
            double v = drift * Math.sin(2 * Math.PI * 0.1 * s) + drift * s / 10;
            for (double r : rPeaks) {
                // A beat adds to samples only within 0.5 s of its R peak.
                if (Math.abs(s - r) < 0.5) {
                    v += beat(s - r);
                }
            }
            p.onShortArray(new short[]{(short) Math.round(v)});
        }
    }

    private static double[] constant(double rr, int count) {
        double[] rrs = new double[count];
        Arrays.fill(rrs, rr);
        return rrs;
    }

    /** Values of one type in the order written. */
    private static List<Object> values(EcgProcessor p, int type) {
        List<Object> out = new ArrayList<Object>();
        // Oldest package first; a stable sort keeps the entries of one package in the order written.
        List<DataObject> items = new ArrayList<DataObject>(Arrays.asList(p.getCache().getSamples()));
        Collections.sort(items, new Comparator<DataObject>() {
            public int compare(DataObject a, DataObject b) {
                return Long.compare(a.getPackageNum(), b.getPackageNum());
            }
        });
        for (DataObject item : items) {
            // Entries of other types and entries without a value are skipped.
            if (item.getType() == type && item.getValue() != null) {
                out.add(item.getValue());
            }
        }
        return out;
    }

    private EcgProcessor sampler() throws Exception {
        EcgProcessor p = new EcgProcessor();
        // Each test builds and configures a fresh processor, so no state carries over between
        // runs.
        p.reloadConfig();
        return p;
    }

    @Test
    public void syntheticEcgAtTwoRatesGivesHeartRateAndRr() throws Exception {
        int[] bpms = {50, 120};
        int[] rhythms = {EcgAnalyzer.BRADYCARDIA_CODE, EcgAnalyzer.TACHYCARDIA_CODE};
        for (int k = 0; k < bpms.length; k++) {
            EcgProcessor p = sampler();
            // bpm / 3 beats at 60 / bpm s each gives about 20 s: 16 beats of 1.2 s at 50 bpm, 40
            // beats of 0.5 s at 120 bpm.
            feedEcg(p, constant(60.0 / bpms[k], bpms[k] / 3), 0);
            List<Object> results = values(p, 23);
            assertTrue(results.size() > 10);
            EcgResult last = (EcgResult) results.get(results.size() - 1);
            assertEquals(bpms[k], last.heartRate, 1);
            // prInterval is expected to equal the RR interval in ms, 1200 at 50 bpm and 500 at 120
            // bpm, within one sample period.
            assertEquals(60000.0 / bpms[k], last.prInterval, 1000.0 / rate);
            assertEquals(1, last.qtInterval);
            assertEquals(rhythms[k], last.qrsWidth);
        }
    }

    @Test
    public void noiseOnlySignalGivesNoBeats() throws Exception {
        EcgProcessor p = sampler();
        Random noise = new Random(1);
        // Ten seconds of uniform noise from -3 to 3, with a fixed seed so every run is the same.
        for (int i = 0; i < 10 * rate; i++) {
            p.onShortArray(new short[]{(short) (noise.nextInt(7) - 3)});
        }
        assertEquals(0, values(p, 23).size());
    }

    @Test
    public void irregularRrSeriesIsFlagged() throws Exception {
        double[] rrs = new double[40];
        for (int i = 0; i < rrs.length; i++) {
            rrs[i] = irregularRr(i);
        }
        EcgProcessor p = sampler();
        feedEcg(p, rrs, 0);
        boolean flagged = false;
        for (Object o : values(p, 23)) {
            // The test passes if any result carries the code, not only the last one.
            flagged |= ((EcgResult) o).qrsWidth == EcgAnalyzer.ATRIAL_FIBRILLATION_CODE_A;
        }
        assertTrue(flagged);
        List<Object> afStates = values(p, 251);
        assertEquals(1, ((int[]) afStates.get(0))[0]);
    }

    /**
     * The results of a live run written as a record's PARAM packets (one per second of file), read
     * back for its AF episodes.
     */
    @Test
    public void afEpisodeIsFoundInARecordedRrSeries() throws Exception {
        double[] rrs = new double[60];
        for (int i = 0; i < rrs.length; i++) {
            // Beats 0 to 14 and 45 to 59 are regular at 0.8 s; only beats 15 to 44 use
            // irregularRr.
            rrs[i] = i < 15 || i >= 45 ? 0.8 : irregularRr(i);
        }
        EcgProcessor p = sampler();
        feedEcg(p, rrs, 0);

        // The record declares one packet type, byte0 = 23, the same number as the cache type whose
        // results are written.
        ByteHeader analysis = new ByteHeader();
        analysis.byte0 = 23;
        LinkedList<ByteHeader> types = new LinkedList<ByteHeader>();
        types.add(analysis);
        PackageFileWriter writer = new PackageFileWriter();
        // Writes into the temporary folder with base name af; the reader later opens af_main.MED
        // from the same folder.
        writer.write(0, tmp.getRoot().getPath() + "/", "af", 0, "A07130601001".getBytes(), (byte) 1,
                types, XmlMapHelper.toXmlBytes(new HashMap<String, String>()));
        ParamEncoder params = new ParamEncoder();
        for (Object o : values(p, 23)) {
            params.writeParams(((EcgResult) o).recordFields);
            writer.writeBytes(params.getType(), params.toPacket());
            // Flushing after each result writes its packet out before the next result is encoded.
            writer.flushAll();
        }
        writer.finish();
        MedFileReader reader = new MedFileReader();
        reader.load(new File(tmp.getRoot(), "af_main.MED").getPath());

        List<Episode> episodes = reader.getRecordData();
        assertEquals(1, episodes.size());
        // Times are R positions in samples; the irregular RRs end at beat 45.
        Episode af = episodes.get(0);
        // Beat 15 lies at 0.5 + 15 × 0.8 = 12.5 s; the start may be off by two seconds of samples
        // and the end by three.
        assertEquals(rPeak(rrs, 15) * rate, af.startTime, 2 * rate);
        assertEquals(rPeak(rrs, 45) * rate, af.getEndTime(), 3 * rate);
    }

    private static double rPeak(double[] rrs, int beat) {
        // The first R peak sits at 0.5 s, so its earliest wave, at -0.16 s, still falls inside the
        // signal.
        double t = 0.5;
        for (int i = 0; i < beat; i++) {
            t += rrs[i];
        }
        return t;
    }

    private static double irregularRr(int i) {
        // For example i = 1 gives 0.8 + 0.3 × 2 / 4 = 0.95 s and i = 2 gives 0.5 + 0.3 × 4 / 4 =
        // 0.8 s, so neighbouring intervals differ.
        return (i % 2 == 0 ? 0.5 : 0.8) + 0.3 * ((i * 7) % 5) / 4.0;
    }

    @Test
    public void stillAndMovingAccelerometerGiveDifferentClasses() throws Exception {
        // Gravity 256 on y, then on z, then a swing of 120 at 2 Hz on y, then 243 at 2.6 Hz; each
        // case expects its own class number.
        assertEquals(2, activity(0, 256, 0, 0, 2));
        assertEquals(4, activity(0, 0, 256, 0, 2));
        assertEquals(1, activity(0, 256, 0, 120, 2));
        // running, a swing of 0.95 g at 2.6 Hz, is not taken for walking
        assertEquals(3, activity(0, 256, 0, 243, 2.6));
    }

    /** Six seconds at 25 Hz, gravity (x, y, z) plus a swing of hz on y; returns the last class. */
    private int activity(int x, int y, int z, int swing, double hz) throws Exception {
        EcgProcessor p = sampler();
        for (int i = 0; i < 150; i++) {
            // dy follows the sine at time i / 25 s and is rounded; x and z stay constant.
            short dy = (short) Math.round(swing * Math.sin(2 * Math.PI * hz * i / 25.0));
            p.onShortTriple((short) x, (short) (y + dy), (short) z);
        }
        List<Object> results = values(p, 25);
        // Only the last type-25 entry counts, read as a double array whose first element is the
        // class.
        return (int) ((double[]) results.get(results.size() - 1))[0];
    }

    @Test
    public void filterRemovesBaselineDrift() throws Exception {
        EcgProcessor p = sampler();
        feedEcg(p, constant(1.0, 20), 600);
        // Each type-0 entry holds one filtered sample as a short array, read in order.
        List<Object> out = values(p, 0);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        int peak = 0;
        // One-second means, which hold the drift but not the beats.
        for (int start = 0; start + rate <= out.size(); start += rate) {
            double sum = 0;
            for (int i = start; i < start + rate; i++) {
                short v = ((short[]) out.get(i))[0];
                sum += v;
                peak = Math.max(peak, v);
            }
            min = Math.min(min, sum / rate);
            max = Math.max(max, sum / rate);
        }
        // The one-second means must spread by less than 60 even though the ramp alone rises by
        // 1230; a sample above 200 shows the beats get through the filter.
        assertTrue(max - min < 60);
        assertTrue(peak > 200);
    }
}
