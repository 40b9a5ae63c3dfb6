package com.calnenex.snapecg.user.fragment;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static com.calnenex.sdk.DemoFilePlaybackTest.argMax;
import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnenex.file.dat.DatDataImporterTest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordFibrillationInfo;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.FibrillationActivity;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;
import com.calnenex.snapecg.user.ui.ReportDetailsActivity;
import com.calnenex.snapecg.user.ui.widget.CountDownDialog;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.FragmentProvider;
import com.calnenex.snapecg.user.util.RecordXml;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;

/** The live ECG page of the detect tab with the stand-in device in range. */
@RunWith(RobolectricTestRunner.class)
public class CollectECGFragmentTest {
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:31", "mHealth365", "B10180100031");
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private UserInfo user;

    @After
    public void tearDown() {
        // the tabs' fragments are kept for the JVM (FragmentProvider): the host lets go of them
        close(screen, device);
        RecordsTestSupport.deleteRecords(user);
        MineTestServer.stop();
    }

    private CollectECGFragment openLivePage() throws Exception {
        // When logIn has already set the user, the server is not started a second time.
        if (user == null) {
            MineTestServer.start();
        }
        screen = openMain(false);
        main = screen.get();
        return livePage(screen);
    }

    /**
     * Bluetooth on, the SDK started with no device remembered, the single-lead (B10) device type and
     * the check (recovery) mode as given; then the main screen, on the detect tab.
     */
    public static ActivityController<MainActivity> openMain(boolean checkMode) {
        DeviceInRange.bluetoothOn();
        EcgSdkHelper.init(DeviceInRange.context());
        SettingPrefs.setCheckMode(checkMode);
        // With no device remembered, connecting has to scan.
        SettingPrefs.clearDeviceInfo();
        // TYPE_ONE is the B10 type, so the detect tab shows the live ECG page.
        SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_ONE);
        return showMain(null);
    }

    /** Builds the main screen (from this intent, if any) once the tab that an earlier test left is let go. */
    public static ActivityController<MainActivity> showMain(Intent intent) {
        // Must run before the build; a tab still held by an earlier host cannot be shown by the
        // new MainActivity.
        releaseLeftOverTab();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The page of the detect tab that the main screen shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T livePage(ActivityController<MainActivity> screen) {
        return (T) screen.get().getSupportFragmentManager().findFragmentByTag("0");
    }

    /**
     * FragmentProvider keeps one fragment per tab for the JVM; a host that an earlier test left
     * alive (not destroyed) still holds it, and a new MainActivity could then not show it.
     */
    public static void releaseLeftOverTab() {
        Fragment tab = FragmentProvider.getMainFragment();
        // A tab that is not added needs nothing; getFragmentManager is only used while it is
        // added.
        if (tab.isAdded()) {
            FragmentManager host = tab.getFragmentManager();
            // The earlier host was stopped, not destroyed, and may have saved its state; a plain
            // commit could then throw.
            host.beginTransaction().remove(tab).commitAllowingStateLoss();
            // Runs the removal now, so the tab is free before the new activity's setup.
            host.executePendingTransactions();
        }
    }

    /** Closes the main screen, ends the SDK's link and takes the device away. */
    public static void close(ActivityController<MainActivity> screen, StandInEcgDevice device) {
        if (screen != null) {
            // Same lifecycle order as a real activity going away.
            screen.pause().stop().destroy();
        }
        // Only a link that exists or is being made is ended.
        if (EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting()) {
            EcgSdkHelper.disconnect("test");
        }
        // The device goes last, so the SDK has ended its side of the link first.
        device.disconnect();
    }

    /** Connects as the user does (the connect text), the device answering the scan. */
    public static void connect(CollectBaseFragment page, StandInEcgDevice device) throws Exception {
        // The device must accept before the click starts the attempt, or the link has nothing to
        // answer it.
        DeviceInRange.acceptClassic(device);
        page.getView().findViewById(R.id.bluList).performClick();
        // The device shows up in the discovery that the click started.
        DeviceInRange.foundByDiscovery(device);
        // The no-device view hides once the link is up.
        assertTrue("connected", waitFor(() -> page.noDeviceView.getVisibility() == View.GONE, 10000));
        // Start is refused until samples arrive, so the tests wait for data here.
        assertTrue("samples", waitFor(EcgSdkHelper::isDataReady, 5000));
    }

    /** Room on the phone's storage for a record. */
    static void roomOnStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1,000,000 blocks, all free and available: enough room for any record in these tests.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    /** A logged-in user with room on the phone's storage, on the connected live page. */
    private CollectECGFragment connectedAndLoggedIn() throws Exception {
        user = MineTestServer.logIn();
        roomOnStorage();
        CollectECGFragment page = openLivePage();
        connect(page, device);
        return page;
    }

    /** Starts a record of this many seconds (0: until stopped) after this countdown, as the start button does. */
    static void startRecording(CollectECGFragment page, int seconds, int countDown) {
        // The start button reads these settings when clicked, so they are written before the
        // click.
        SettingPrefs.setAcquisitionMethods(seconds);
        // A countdown of 0 starts the record with no countdown dialog.
        SettingPrefs.putIntCommit(SettingPrefs.countDownKey, countDown);
        page.getView().findViewById(R.id.start_layout).performClick();
    }

    /**
     * The rate is shown zero-padded in three digit views, e.g. 75 reads "075".
     */
    public static String digits(View number) {
        return "" + ((TextView) number.findViewById(R.id.num0)).getText()
                + ((TextView) number.findViewById(R.id.num1)).getText()
                + ((TextView) number.findViewById(R.id.num2)).getText();
    }

    /** The stored record of the report that the page opens once the record is processed. */
    static Record openedReport(MainActivity main) {
        // Peek leaves the intent queued, so openedReport can be called again for the same report.
        Intent next = shadowOf(main).peekNextStartedActivity();
        // Null until the next activity started is the report, which is what the waits poll for.
        if (next == null || !ReportDetailsActivity.class.getName().equals(next.getComponent().getClassName())) {
            return null;
        }
        // Looks the record up again by fileUniqueId, so fields the app writes later, like upload
        // state, are current.
        return EcgDataManager.getInstance().findRecordByUniqueId(((Record) next.getSerializableExtra("record")).fileUniqueId);
    }

    /** The record is uploaded (its state 3) within 20 s. */
    static boolean uploaded(Record record) {
        // Polls the stored record, since the upload finishes in the background.
        return waitFor(() -> EcgDataManager.getInstance().findRecordByUniqueId(record.fileUniqueId).dataFileStatus == 3, 20000);
    }

    /** The ECG samples of the record's first MED file, read back with the SDK's file parser. */
    static short[] recordedEcg(Record record) throws Exception {
        DatDataImporterTest.Reader reader = new DatDataImporterTest.Reader();
        reader.open(EcgUtil.getRecordMedPath(record, 0));
        reader.readData();
        reader.close();
        // Copies the list into a short array for argMax.
        short[] s = new short[reader.ecg.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = reader.ecg.get(i);
        }
        return s;
    }

    @Test
    public void scannedDeviceConnectsAndTheLiveEcgShowsTheHeartRate() throws Exception {
        CollectECGFragment page = openLivePage();
        connect(page, device);
        assertEquals("B10180100031", SettingPrefs.getDeviceInfoSn());
        assertEquals(device.getAddress(), SettingPrefs.getBlueToothMac());
        assertTrue(device.isStreaming());
        View hr = page.getView().findViewById(R.id.heart_num_layout);
        assertTrue("heart rate", waitFor(() -> "075".equals(digits(hr)), 10000));
    }

    /**
     * 30 s after the countdown the record stops by itself: stored, uploaded, its report opened,
     * and its MED file holds the device's heartbeat (75 bpm at 200 Hz: one R wave every 160 samples).
     */
    @Test
    public void timedRecordingAfterTheCountdownIsStoredUploadedAndHoldsTheSignal() throws Exception {
        CollectECGFragment page = connectedAndLoggedIn();
        startRecording(page, 30, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CountDownDialog);
        // 4 s of the 5 s countdown have passed, so recording must not have begun yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(EcgSdkHelper.isRecording());
        // The countdown's last second plus start-up fits within 3 s.
        assertTrue("recording", waitFor(() -> page.timeLayout.getVisibility() == View.VISIBLE, 3000));

        // 50 s covers the 30 s record and its processing.
        assertTrue("report opened", waitFor(() -> openedReport(main) != null, 50000));
        Record record = openedReport(main);
        assertEquals(user.user_id, record.uid);
        assertEquals("30", record.duration);
        assertEquals("B10180100031", record.deviceId);
        assertEquals(Record.DEVICE_TYPE_B10, record.fileType);
        assertEquals("75", record.averageHeartRate);

        short[] ecg = recordedEcg(record);
        // 30 s × 200 Hz = 6000 samples.
        assertEquals(30 * 200, ecg.length);
        // The highest sample in 1000 to 1160 is an R wave; 1000 is 5 s in, past the start of the
        // record.
        int first = argMax(ecg, 1000, 1160);
        // The next peak is searched 80 to 240 samples on, half to one and a half beats, so it is
        // the next R wave: 160 apart.
        assertEquals(160, argMax(ecg, first + 80, first + 240) - first);

        assertTrue("uploaded", uploaded(record));
    }

    /** Manual recording: stopping under 5 s is refused; after that the confirmed stop ends it early. */
    @Test
    public void manualRecordingStopsEarlyOnConfirm() throws Exception {
        CollectECGFragment page = connectedAndLoggedIn();
        startRecording(page, 0, 0);
        assertTrue("recording", waitFor(() -> page.timeLayout.getVisibility() == View.VISIBLE, 3000));

        // Under 5 s the stop is refused with a toast, and recording goes on.
        page.timeLayout.performClick();
        assertEquals(main.getString(R.string.time_less), lastToast());
        assertTrue(EcgSdkHelper.isRecording());

        // 6 s clears the 5 s minimum with a margin.
        assertTrue(waitFor(() -> EcgSdkHelper.getRecordedSeconds() >= 6, 10000));
        page.timeLayout.performClick();
        // Past the minimum, the stop asks for confirmation.
        EcgDialog stop = (EcgDialog) ShadowDialog.getLatestDialog();
        stop.findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        assertTrue("report opened", waitFor(() -> openedReport(main) != null, 10000));
        assertEquals(main.getString(R.string.collect_over), lastToast());
        assertEquals(View.GONE, page.timeLayout.getVisibility());
        Record record = openedReport(main);
        int seconds = Integer.parseInt(record.duration);
        // At least 6 s were recorded; under 10 s allows for the dialog and the confirm.
        assertTrue("duration " + seconds, seconds >= 6 && seconds < 10);
        int samples = recordedEcg(record).length;
        // For 7 s: more than 1200 and at most 1400 samples, so up to a second may be short.
        assertTrue("samples " + samples, samples > (seconds - 1) * 200 && samples <= seconds * 200);
        assertTrue("uploaded", uploaded(record));
        // A steady rate gives no AF episodes.
        assertTrue("no AF episodes", RecordXml.loadFibrillations(record).recordFibrillations.isEmpty());
    }

    /**
     * A manual record with an irregular stretch (the device's rate changed every 0.7 s): the live page says
     * suspected AF during it, and the report lists the episode, whose start is where the trace goes.
     */
    @Test
    public void irregularStretchShowsSuspectedAfAndTheReportOpensItsEpisode() throws Exception {
        CollectECGFragment page = connectedAndLoggedIn();
        startRecording(page, 0, 0);
        View banner = page.getView().findViewById(R.id.ll_suspected_fibrillation);
        assertTrue(waitFor(() -> EcgSdkHelper.getRecordedSeconds() >= 6, 10000));
        // Taken just before the irregular stretch; the format is to the second, like the episode
        // times compared below.
        String from = DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss");
        int[] rates = {50, 130, 70, 110, 60, 120, 90, 130, 55, 100};
        boolean[] shown = {false};
        // 18 steps of 0.7 s is about 12.6 s; the index wraps over the 10 rates.
        for (int i = 0; i < 18; i++) {
            device.setHeartRate(rates[i % rates.length]);
            // The check always returns false, so each call waits the full 700 ms while noting
            // whether the banner showed.
            waitFor(() -> {
                shown[0] |= banner.isShown();
                return false;
            }, 700);
        }
        // Back to a steady 75, so the AF episode can end.
        device.setHeartRate(75);
        String to = DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss");
        assertTrue("banner", shown[0]);
        assertEquals(main.getString(R.string.suspected_fibrillation), ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString());
        // 15 s lets the 8-beat window fill with regular beats again.
        assertTrue("AF ended", waitFor(() -> !banner.isShown(), 15000));
        page.timeLayout.performClick();
        ((EcgDialog) ShadowDialog.getLatestDialog()).findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        assertTrue("report opened", waitFor(() -> openedReport(main) != null, 10000));

        ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get();
        // The analysis entry only gets its click listener once the analysis is loaded.
        assertTrue(waitFor(() -> report.findViewById(R.id.resultsOfIntelligentAnalysis).hasOnClickListeners(), 10000));
        report.findViewById(R.id.resultsOfIntelligentAnalysis).performClick();
        Intent episodes = shadowOf(report).getNextStartedActivity();
        FibrillationActivity chooser = Robolectric.buildActivity(FibrillationActivity.class, episodes).setup().get();
        ((ListView) chooser.findViewById(R.id.list_item_fibrillation)).performItemClick(null, 0, 0);
        String start = shadowOf(chooser).getResultIntent().getStringExtra("startTime");
        List<RecordFibrillationInfo> episode = RecordXml.loadFibrillations(openedReport(main)).recordFibrillations.get(0).getRecordFibrillationInfos();
        // AF is found within a window of 8 beats, so it ends a few beats after the stretch
        assertTrue("start " + start + " in " + from + "-" + to, DateUtil.secondsBetween(start, from) >= 0 && DateUtil.secondsBetween(to, start) >= 0);
        // The end is at or after the start and at most 10 s after to.
        assertTrue("end", DateUtil.secondsBetween(episode.get(1).getOccurrenceTime(), start) >= 0
                && DateUtil.secondsBetween(episode.get(1).getOccurrenceTime(), to) <= 10);
        // Robolectric does not deliver results between activities, so the chooser's result is
        // handed to the report here.
        shadowOf(report).receiveResult(episodes, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The trace's seek bar is in seconds from the record's start, so its progress is the
        // episode start's offset.
        assertEquals(DateUtil.secondsBetween(start, openedReport(main).createRecordTime), ((SeekBar) report.findViewById(R.id.seekBar)).getProgress());
    }

    /** Nothing answers the scan: after 20 s the attempt ends; the third failure in a row shows the code's help dialog. */
    @Test
    public void connectingWithNoDeviceInRangeFailsWithTheConnectFailMessage() throws Exception {
        CollectECGFragment page = openLivePage();
        // Two failures are stored, so this one is the third in a row.
        SettingPrefs.putIntCommit("connect_fail_count", 2); // two failed attempts before this one
        TextView connect = (TextView) page.getView().findViewById(R.id.bluList);
        connect.performClick();
        assertEquals(main.getString(R.string.connecting), connect.getText().toString());
        assertFalse(connect.isEnabled());

        // 25 s covers the 20 s attempt plus a margin.
        assertTrue("failed", waitFor(() -> ShadowDialog.getLatestDialog() instanceof EcgDialog, 25000));
        EcgDialog dialog = (EcgDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.connect_fail_msg), ((TextView) dialog.findViewById(
                com.dallatec.public_library.R.id.ecg_dialog_content)).getText().toString());
        assertEquals(main.getString(R.string.connect), connect.getText().toString());
        assertTrue(connect.isEnabled());
        assertFalse(EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting());
        assertEquals(View.VISIBLE, page.noDeviceView.getVisibility());
    }

    /** Start is refused with the code's warnings: no room on the phone's storage, then no ECG data yet. */
    @Test
    public void startIsRefusedWithoutStorageRoomOrEcgData() throws Exception {
        CollectECGFragment page = openLivePage();
        // No countdown, so the click goes straight to the start checks.
        SettingPrefs.putIntCommit(SettingPrefs.countDownKey, 0);
        // With storage removed, start is refused with the storage dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        page.getView().findViewById(R.id.start_layout).performClick();
        EcgDialog warning = (EcgDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.small_storage), ((TextView) warning.findViewById(
                com.dallatec.public_library.R.id.ecg_dialog_content)).getText().toString());

        roomOnStorage();
        // Storage is fine now, but no device is connected, so there is no data and start is
        // refused with a toast.
        page.getView().findViewById(R.id.start_layout).performClick();
        assertEquals(main.getString(R.string.data_not_come), lastToast());
        assertFalse(EcgSdkHelper.isRecording());
        assertEquals(View.GONE, page.timeLayout.getVisibility());
    }
}
