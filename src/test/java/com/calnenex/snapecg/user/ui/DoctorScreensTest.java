/*
 * Exercises the doctor screens against a TestServer started fresh and signed in before each test,
 * and stopped after. Search and profile helpers drive real activities and poll with
 * TestServer.waitFor until the server's answer reaches the views. The QR tests build a camera
 * preview frame that encodes the text. They push the frame through CaptureActivity and deliver its
 * result back to the search screen, as the system would. rows() reads the record count of any
 * list, past the header wrapper a pull-to-refresh list adds, and FilterHistoryActivityTest reuses
 * it.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenex.snapecg.qrcode.camera.CameraManager;
import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.http.TestServer;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctors and QR codes, through the screens against the server stand-in, signed in. */
@RunWith(RobolectricTestRunner.class)
public class DoctorScreensTest {

    private EcgServer server;

    @Before
    public void setUp() throws Exception {
        // Every test in the class runs as this signed-in account.
        server = TestServer.start();
        TestServer.signIn(server, "13800000021", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Typing alone does not search; only the search button's click sends the query.
     */
    private static void search(SearchDoctorActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_search_doctor)).setText(keyword);
        activity.findViewById(R.id.tv_search_doctor).performClick();
    }

    /** A keyword finds the doctor, whose row opens the profile; an unknown one shows "not found". */
    @Test
    public void searchDoctorsAndOpenProfile() throws Exception {
        SearchDoctorActivity activity = Robolectric.setupActivity(SearchDoctorActivity.class);
        ListView list = activity.findViewById(R.id.lv_doctor_list);
        search(activity, "王建国");
        // One result row is expected for this name.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoctorInfosActivity.class.getName(), next.getComponent().getClassName());
        // The profile is opened by the server's id of the found doctor, passed as the doctorId
        // extra.
        assertEquals("1001", next.getStringExtra("doctorId"));

        search(activity, "无此医生");
        // An unknown keyword makes the empty-result image visible; waiting for it means the answer
        // has arrived.
        TestServer.waitFor(() -> activity.findViewById(R.id.ll_image).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.doctor_unexsit), lastToast());
    }

    /**
     * Builds the profile screen for the given id and waits until the server's answer fills in the
     * name, so its buttons reflect the current binding. It only finishes for a doctor whose name
     * comes back as 李红.
     */
    private static DoctorInfosActivity openProfile(String doctorId) throws Exception {
        DoctorInfosActivity info = Robolectric.buildActivity(DoctorInfosActivity.class,
                new Intent().putExtra("doctorId", doctorId)).setup().get();
        TestServer.waitFor(() -> "李红".equals(((TextView) info.findViewById(R.id.tv_doctor_name)).getText().toString()));
        return info;
    }

    /**
     * Opens my-doctors and waits for one of two ends: the no-data layout shows, or rows appear.
     * The count returned is taken after that, so 0 means the list was really empty, not still
     * loading.
     */
    private static int myDoctorCount() throws Exception {
        MyDoctorActivity mine = Robolectric.setupActivity(MyDoctorActivity.class);
        PullToRefreshListView list = mine.findViewById(R.id.lv_chat);
        View none = mine.findViewById(R.id.no_data_layout);
        TestServer.waitFor(() -> none.getVisibility() == View.VISIBLE || rows(list.getRefreshableView()) > 0);
        return rows(list.getRefreshableView());
    }

    /**
     * Returns the number of data rows in a list, 0 when it has no adapter yet. When header views
     * are present the ListView wraps its adapter in a HeaderViewListAdapter, whose count includes
     * the headers, so the wrapped adapter is counted instead.
     */
    public static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Adding a doctor from the profile puts it in my doctors; unbinding (after confirming) takes it out. */
    @Test
    public void addSeeAndUnbindDoctor() throws Exception {
        DoctorInfosActivity info = openProfile("1002");
        // Before binding, the profile offers the add button and hides the no-service notice.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_doctor_add).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_no_service).getVisibility());
        info.findViewById(R.id.tv_doctor_add).performClick();
        // The add request is answered by a toast; waiting for any toast means the server reply has
        // been handled.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(info.getString(R.string.send_friend_request), lastToast());
        assertEquals(1, myDoctorCount());

        // Reopened after adding, the profile must show the bottom buttons for a bound doctor
        // instead of the add button.
        info = openProfile("1002");
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_buttom_1).getVisibility());
        info.findViewById(R.id.tv_doctor_unbind).performClick();
        // Unbinding asks first; only the dialog's positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        DoctorInfosActivity unbinding = info;
        // The profile closes itself once the unbind succeeds.
        TestServer.waitFor(unbinding::isFinishing);
        assertEquals(info.getString(R.string.unbind_doc_success), lastToast());
        assertEquals(0, myDoctorCount());
    }

    /** An NV21 camera frame (the preview size of the camera) showing the text as a QR code. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The frame is sized from the camera's own preview size, so the decoder crops and reads it
        // as a real preview.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter resolution
        // each, so it needs width*height*3/2 bytes; a 640x480 preview gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0x80 is neutral chroma; only the luma plane is overwritten below, so the picture stays
        // grey-scale.
        Arrays.fill(nv21, (byte) 0x80);
        // The code is drawn as a 240x240 module matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Shifts each pixel into the code's coordinates so the code sits centred; for
                // 640x480 the code starts at x 200, y 120.
                int cx = x - (size.width - 240) / 2, cy = y - (size.height - 240) / 2;
                boolean black = cx >= 0 && cy >= 0 && cx < 240 && cy < 240 && code.get(cx, cy);
                // Dark modules get luma 16 and everything else 235, the black and white ends of
                // video-range luma.
                nv21[y * size.width + x] = (byte) (black ? 16 : 235);
            }
        }
        return nv21;
    }

    /** Scans the text with the camera: the scanner's result as SearchDoctorActivity gets it back. */
    private static void scan(SearchDoctorActivity search, String text) throws Exception {
        // a phone on silent: the scanner only vibrates (the JVM can't hand a raw file descriptor to a player)
        ((AudioManager) search.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The operation button starts the scanner for a result.
        search.findViewById(R.id.operation).performClick();
        Intent scanIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
        // startActivityForResult is recorded in both of Robolectric's queues; taking it from the
        // plain one too means a later getNextStartedActivity sees only what the scan result
        // starts.
        assertEquals(scanIntent, shadowOf(search).getNextStartedActivity());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // A surface view in Robolectric is never really created, so each holder callback is told
        // by hand, which lets the capture screen open the camera. The loop runs over a copy so a
        // callback that changes the list does not disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera object is held privately by CameraManager and read by reflection to drive its
        // preview.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        capture.findViewById(R.id.btn_flashlight).performClick();
        // One press of the flashlight button turns the torch on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The encoded frame goes in as the next preview image; decoding it makes the capture
        // screen finish with its result.
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
        TestServer.waitFor(capture::isFinishing);
        assertEquals(10030, shadowOf(capture).getResultCode());
        // Hands the capture result to the search screen as onActivityResult, which decides whether
        // the code names a doctor.
        shadowOf(search).receiveResult(scanIntent, 10030, shadowOf(capture).getResultIntent());
    }

    /** A doctor's QR code (role 2, Base64 after '#') opens that doctor; a code that isn't one only says so. */
    @Test
    public void scanDoctorQrCodeAndMalformedOne() throws Exception {
        SearchDoctorActivity search = Robolectric.setupActivity(SearchDoctorActivity.class);
        // A doctor code is JSON with role 2 and the user id, Base64-encoded after the '#' of a
        // URL.
        String json = "{\"role\":2,\"userId\":\"1001\",\"userName\":\"王建国\"}";
        scan(search, "https://doctor.example/add#" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DoctorInfosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("doctorId"));

        scan(search, "not a doctor");
        // Text that is not a doctor code starts nothing and only shows the correct-code toast.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.sweep_correct_qr_code), lastToast());
    }

    /** The family-attention page shows the server's QR image; without the server it offers a reload. */
    @Test
    public void familyAttentionQrCode() throws Exception {
        FamilyAttentionActivity page = Robolectric.setupActivity(FamilyAttentionActivity.class);
        // imagePath is set once the server's QR image has been fetched.
        TestServer.waitFor(() -> page.imagePath != null);
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.qr_image)).getDrawable() != null);
        assertEquals(View.GONE, page.findViewById(R.id.click_reload).getVisibility());

        // With the server down, a new page cannot load the image and shows the reload option
        // instead.
        server.stop();
        FamilyAttentionActivity offline = Robolectric.setupActivity(FamilyAttentionActivity.class);
        TestServer.waitFor(() -> offline.findViewById(R.id.click_reload).getVisibility() == View.VISIBLE);
        offline.findViewById(R.id.share_to_wx).performClick();
        // Runs the posted work on the main looper so the share failure's toast is shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(offline.getString(R.string.family_attention_share_to_wx_fail), lastToast());
    }

    /** My messages load from the server; with none yet the page says so. */
    @Test
    public void myMessages() throws Exception {
        FriendRequestsActivity page = Robolectric.setupActivity(FriendRequestsActivity.class);
        // The account has no messages yet, so loading ends with the no-data layout visible.
        TestServer.waitFor(() -> page.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView()));
    }
}
