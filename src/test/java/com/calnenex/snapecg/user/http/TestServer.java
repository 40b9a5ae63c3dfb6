package com.calnenex.snapecg.user.http;

import android.os.Looper;

import com.calnenex.file.ByteHeader;
import com.calnenex.file.PackageFileWriter;
import com.calnenex.file.XmlMapHelper;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.ParamEncoder;
import com.calnenex.file.io.SampleEncoder;
import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.db.EcgDatabase;
import com.calnenex.snapecg.user.db.TableBuilder;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.PasswordEncoder;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in for a test and points the app at it. EcgUrl fixes its URLs from the
 * stored server type when it first loads, once per test JVM, so every start after the first takes
 * the same loopback port again.
 */
public final class TestServer {

    /**
     * Zero until the first start. Every later start reuses the port that the first start was
     * given.
     */
    private static int port;

    private TestServer() {
    }

    public static EcgServer start() throws Exception {
        EcgServer server = EcgServer.start(port);
        String url = server.url();
        port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        SettingPrefs.setServerType(url);
        // Drops any login left by the previous test.
        SettingPrefs.clearUserInfo();
        // The server numbers its users and records afresh; rows that earlier tests left on the
        // phone would share those numbers, so each test starts with a phone that holds none.
        EcgDatabase db = EcgDataManager.getInstance().getDatabase();
        db.delete(TableBuilder.TABLE_RECORD, null, null);
        db.delete(TableBuilder.TABLE_RECORD_ITEM, null, null);
        db.delete(TableBuilder.TABLE_OTHER_PATIENT, null, null);
        return server;
    }

    /** Registers the account with a verify code that the server sent, as the register screens do. */
    public static void register(EcgServer server, String phone, String password) throws Exception {
        // The server only has a code for the phone after this request, and close() releases the
        // response.
        OkGo.post(EcgUrl.SEND_VERIFY_CODE).params("user_name", phone).params("scene", "register").execute().close();
        String code = server.verifyCode(phone);
        OkGo.post(EcgUrl.USER_REGISTER)
                .params(RequestParamsHelper.registerByCodeLinkedHashMap(phone, "张三", PasswordEncoder.encode(password),
                        code, "1", "40", "0.0", "0.0"))
                .execute().close();
    }

    /** Registers and logs in, then stores the user as LoginHelper does on success. */
    public static UserInfo signIn(EcgServer server, String phone, String password) throws Exception {
        register(server, phone, password);
        String body = OkGo.post(EcgUrl.LOGIN).params("login_type", 1).params("user_name", phone)
                .params("user_validation", PasswordEncoder.encode(password)).params("gt_uid", "")
                .execute().body().string();
        // The user is the "data" object of the reply envelope.
        UserInfo user = JsonCallback.gson.fromJson(new JSONObject(body).getJSONObject("data").toString(), UserInfo.class);
        SettingPrefs.saveUserInfo(user);
        return user;
    }

    /** Runs the main looper (where OkGo delivers callbacks) until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20 s deadline. Past it, the assert fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the callbacks queued so far. The sleep gives the network threads time to
            // produce more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A recording's MED file as the recorder writes it: one beat per second with these RR intervals. */
    public static void writeMed(String folder, String name, long time, short[] rrMs) throws Exception {
        writeMed(folder, name, time, rrMs, true);
    }

    /** Unfinished, as a recording cut off by a crash leaves it. */
    public static void writeMed(String folder, String name, long time, short[] rrMs, boolean finish)
            throws Exception {
        writeMed(folder, name, time, rrMs, finish, (short) 0);
    }

    /** With this R-wave amplitude (uV) on every beat, which the analysis reads as the signal quality. */
    public static void writeMed(String folder, String name, long time, short[] rrMs, boolean finish, short amplitude)
            throws Exception {
        new File(folder).mkdirs();
        LinkedList<ByteHeader> types = new LinkedList<>();
        types.add(type(0, 2));
        types.add(type(23, 2));
        PackageFileWriter writer = new PackageFileWriter();
        writer.write(time, folder, name, 1, "A07130601001".getBytes(), (byte) 1, types,
                XmlMapHelper.toXmlBytes(new HashMap<>()));
        SampleEncoder ecg = new SampleEncoder((byte) 0);
        ParamEncoder params = new ParamEncoder();
        for (int s = 0; s < rrMs.length; s++) {
            // 200 samples per beat, and each beat is stamped 1000 ms after the last, whatever its
            // RR.
            for (int i = 0; i < 200; i++) {
                ecg.writeSamples(new short[]{(short) (2048 + i)});
            }
            writer.writeBytes(ecg.getType(), ecg.toPacket());
            EcgRecordFields beat = new EcgRecordFields();
            beat.timestamp = s * 1000;
            // 60000 / RR gives beats per minute, e.g. 800 ms gives 75. An RR of 0 would divide by
            // zero, so every rrMs value must be nonzero.
            beat.heartRate = (short) (60000 / rrMs[s]);
            beat.prInterval = rrMs[s];
            beat.amplitude6 = amplitude;
            params.writeParams(beat);
            writer.writeBytes(params.getType(), params.toPacket());
            // Flushed after every beat, so an unfinished file still holds each beat written so
            // far.
            writer.flushAll();
        }
        // Without finish the file is left as a cut-off recording leaves it.
        if (finish) {
            writer.finish();
        }
    }

    private static ByteHeader type(int id, int sampleCode) {
        ByteHeader h = new ByteHeader();
        h.byte0 = (byte) id;
        h.byte2 = (byte) sampleCode;
        return h;
    }
}
