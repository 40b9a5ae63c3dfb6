/*
 * Requests enter through call(), which finds the handler that route() registered for the path and
 * answers "-1" when a non-empty token has no live session, except for a password login. It then
 * runs the handler and turns a thrown Fail or a returned Reply into the code, msg and data
 * envelope, leaving data out when it is null. Handlers find the caller through me(), which reads
 * the sessions that newToken fills at login and at a password change. One nextId counter numbers
 * users, records, messages, orders and stored file names. Device services sit in deviceCards keyed
 * by serial number, and each platform send uses one.
 */
package com.calnenex.snapecg.server;

/*
 * Stand-in for the app's backend server: the state and the work of each endpoint behind EcgServer
 * (accounts and verify codes, ECG records and their zips, other patients, devices and service cards,
 * orders, doctors, platforms, messages, feedback). Everything is held in memory for the life of the
 * server. Paths are those of http/EcgUrl without BASE_HOST + "/api"; values go out as strings, times as
 * epoch seconds (texts the app shows as they come, such as a message's msg_right_describe, as the app's
 * date text). Area names are those of the area data the app ships (src/main/assets/province_data.xml).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EcgBackend {

    /** The key the app signs record uploads with (http/RequestParamsHelper.RecordInfoLinkedHashMap). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** Merchant settings handed to the payment SDKs; the same placeholders the app uses for WeChat. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String MCH_ID = "YOUR_MCH_ID";
    static final String PAY_KEY = "YOUR_PAY_KEY";
    static final long CODE_LIFE = 10 * 60;
    static final long TOKEN_LIFE = 30L * 24 * 3600;

    /** Print verify codes (the SMS/mail the server would send) to standard output. */
    boolean log;

    interface Api {
        Object handle(EcgServer.Req r);
    }

    /** A reply with a code other than "200"; thrown anywhere inside an endpoint. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An envelope chosen by the endpoint itself (for "201"). */
    static final class Reply {
        final String code;
        final String msg;
        final Object data;

        Reply(String code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** An uploaded or served file. */
    public static final class Blob {
        final String name;
        final String type;
        final byte[] bytes;

        Blob(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class Code {
        String value;
        long time;
    }

    static final class Session {
        String userId;
        long time;
    }

    static final class User {
        String id, name, password = "", fullname = "", image = "", phone = "", sex = "0", age = "", mail = "",
                cardno = "", provinceId = "", cityId = "", areaId = "", address = "", familyPhone = "",
                token = "", gtUid = "", lat = "", lnt = "", deviceSn = "";
        boolean registered;
        BigDecimal money = new BigDecimal("0.00");
        final Set<String> doctors = new LinkedHashSet<>();
        final List<Map<String, String>> thirds = new ArrayList<>();
        final Map<String, Map<String, String>> others = new LinkedHashMap<>();
        final List<Map<String, String>> messages = new ArrayList<>();
        final List<Map<String, String>> accountRecords = new ArrayList<>();
    }

    static final class Rec {
        String id, fileId, userId, otherPhone, md5, action, averageHeartRate, normalRange, abnormalRhythm,
                startTime, timeLong, size, deviceSn, platform, uploadTime, sendTime = "", labels = "",
                remark = "", reply = "", docId = "", orgId = "";
        int state;
        boolean replyRead;
        int shares;
    }

    static final class Doctor {
        String id, name, image = "", hospital, office, level;
        final List<Map<String, String>> charges = new ArrayList<>();
    }

    static final class Card {
        String name;
        int left;
        long payTime, expireTime;
    }

    static final class Order {
        String id, userId, type, payType, state = "0", doctorId = "", doctorName = "", title;
        BigDecimal price;
        JsonObject info;
        long time;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Rec> records = new LinkedHashMap<>();
    private final Map<String, Doctor> doctors = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> platforms = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> serviceCards = new LinkedHashMap<>();
    private final Map<String, List<Card>> deviceCards = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final List<Object> received = new ArrayList<>();
    private int nextId = 10001;

    public EcgBackend() {
        route();
        seed();
    }

    private void route() {
        routes.put("/auth/auth/ulogin", this::login);
        routes.put("/user/user/send-verify-code", this::sendVerifyCode);
        routes.put("/user/user/validate-code", this::validateCode);
        routes.put("/user/user/register", this::register);
        routes.put("/user/user/modify-password", this::modifyPassword);
        routes.put("/user/user/check-mobile", this::checkMobile);
        routes.put("/user/user/reset-pwd", this::resetPassword);
        routes.put("/user/user/modify-user-info", this::modifyUserInfo);
        routes.put("/user/user/upload-image", this::uploadAvatar);
        routes.put("/user/user/user-login-out", this::logout);
        routes.put("/user/friends/get-tip-list", this::messages);
        routes.put("/record/record/upload-record", this::uploadRecord);
        routes.put("/record/record/sync-anonymous-record", this::syncAnonymousRecords);
        routes.put("/record/record/get-record-list", this::recordList);
        routes.put("/record/record/query-history-records", this::filterRecords);
        routes.put("/record/record/get-record-state", this::recordStates);
        routes.put("/record/record/get-record-info", this::recordInfo);
        routes.put("/record/record/delete-record", this::deleteRecord);
        routes.put("/record/record/modify-record-remark", this::modifyRemark);
        routes.put("/record/record/get-doctor-reply", this::doctorReply);
        routes.put("/record/record/get-record-reply-no-read-count", this::unreadReplyCount);
        routes.put("/record/record/send-record-to-plat", this::sendToPlat);
        routes.put("/record/record/send-record-to-third", this::sendToThird);
        routes.put("/record/record/send-record-to-other", this::sendToOther);
        routes.put("/record/collect/push-info", this::pushInfo);
        routes.put("/user/friends/get-doctor-send-list", this::sendList);
        routes.put("/doct/doctor/search-doctor", this::searchDoctor);
        routes.put("/doct/doctor/get-doctor-full-info", this::doctorFullInfo);
        routes.put("/user/friends/add-doctor", this::bindDoctor);
        routes.put("/user/friends/unbind-doctor", this::unbindDoctor);
        routes.put("/user/friends/get-doctor-list", this::doctorList);
        routes.put("/user/friends/get-binded-third-list", this::thirdList);
        routes.put("/user/friends/unbind-third-plat", this::unbindThird);
        routes.put("/user/user-follow/generate-share-img", this::shareImage);
        routes.put("/devc/device/get-device-active-amount", this::activeAmount);
        routes.put("/devc/device/get-current-user-device", this::currentDevice);
        routes.put("/devc/device/bind-device", this::bindDevice);
        routes.put("/devc/device/get-device-card", this::deviceCardList);
        routes.put("/trans/account/get-account-amount", this::accountAmount);
        routes.put("/user/user/get-user-recharge-list", this::rechargeList);
        routes.put("/user/user/get-consume-list", this::consumeList);
        routes.put("/trans/pay/get-app-pay-data", this::payData);
        routes.put("/trans/pay/create-order", this::payData);
        routes.put("/pub/app/get-latest-app-version", this::latestVersion);
        routes.put("/pub/app/get-loader-banner", this::banner);
        routes.put("/user/help/show-out-links", this::outLinks);
        routes.put("/user/feedback/submit", this::feedback);
        routes.put("/user/feedback/upload-log", this::uploadLog);
        routes.put("/doct/sick/add-user-case-data", this::addCaseData);
        routes.put("/user/user-case/get-case-list", this::otherPatientList);
        routes.put("/user/user-case/add-my-case", this::addOtherPatients);
    }

    /** The doctors, the platform and the service cards on offer. */
    private void seed() {
        Doctor d = doctor("1001", "王建国", "市第一人民医院", "心内科", "主任医师");
        d.charges.add(charge("11", "普通解读", "48小时内回复", "0.00", "48", "200", "0"));
        d.charges.add(charge("12", "加急解读", "6小时内回复", "30.00", "6", "500", "1"));
        d = doctor("1002", "李红", "市中心医院", "心电图室", "副主任医师");
        d.charges.add(charge("21", "普通解读", "24小时内回复", "10.00", "24", "300", "0"));
        platforms.put("2001", map("plat_id", "2001", "plat_name", "心电解读中心", "plat_image", "",
                "plat_default_price", "1", "plat_price_desc", "每次发送使用1次服务",
                "prompt_msg", "由心电解读中心的医师解读报告", "currency_symbol", "¥"));
        serviceCards.put("301", map("servicecard_id", "301", "name", "单次服务卡", "amount", "1", "price", "9.90",
                "card_state", "1", "active_period", "365", "create_time", "1704067200", "currency_code", "CNY"));
        serviceCards.put("302", map("servicecard_id", "302", "name", "十次服务卡", "amount", "10", "price", "79.00",
                "card_state", "1", "active_period", "365", "create_time", "1704067200", "currency_code", "CNY"));
    }

    private Doctor doctor(String id, String name, String hospital, String office, String level) {
        Doctor d = new Doctor();
        d.id = id;
        d.name = name;
        d.hospital = hospital;
        d.office = office;
        d.level = level;
        doctors.put(id, d);
        return d;
    }

    private static Map<String, String> charge(String id, String name, String desc, String price, String hours,
                                              String length, String urgent) {
        return map("service_type_id", id, "service_type_name", name, "service_type_desc", desc,
                "service_price", price, "reply_time_limit", hours, "report_length_limit", length,
                "currency_symbol", "¥", "is_urgent", urgent);
    }

    // ---------------------------------------------------------------------------- dispatch

    /** The envelope for one API path, or null for an unknown path. */
    synchronized Map<String, Object> call(String path, EcgServer.Req r) {
        Api api = routes.get(path);
        if (api == null) {
            return null;
        }
        String code = "200";
        String msg = t(r, "成功", "Success");
        Object data = null;
        try {
            boolean passwordLogin = path.equals("/auth/auth/ulogin") && !r.p("user_validation").isEmpty();
            if (!empty(r.token) && session(r.token) == null && !passwordLogin) {
                throw new Fail("-1", t(r, "登录已失效，请重新登录", "Your login has expired, please log in again"));
            }
            Object result = api.handle(r);
            if (result instanceof Reply) {
                Reply reply = (Reply) result;
                code = reply.code;
                msg = reply.msg;
                data = reply.data;
            } else {
                data = result;
            }
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
            data = null;
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        if (data != null) {
            envelope.put("data", data);
        }
        return envelope;
    }

    synchronized Blob file(String path) {
        return files.get(path);
    }

    synchronized String verifyCode(String userName) {
        Code c = codes.get(userName);
        return c == null ? null : c.value;
    }

    /**
     * A doctor answers a record that was sent: the record shows as replied and its owner gets a message.
     * Stands in for the doctors' side of the service. Returns false for an unknown or unsent record.
     */
    public synchronized boolean reply(String recordId, String content) {
        Rec rec = records.get(recordId);
        if (rec == null || rec.state == 0 || empty(rec.userId)) {
            return false;
        }
        rec.reply = content;
        rec.replyRead = false;
        rec.state = 2;
        User u = users.get(rec.userId);
        Doctor d = doctors.get(rec.docId);
        u.messages.add(0, map("msg_id", String.valueOf(nextId++), "msg_type", "1", "msg_image", "",
                "msg_title", d == null ? "医生回复" : d.name + "回复了您的报告",
                "msg_bottom_describe", content,
                "msg_right_describe", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now() * 1000)),
                "msg_extended_value", rec.id));
        return true;
    }

    /**
     * The user links an account of a third-party platform on that platform's side (not here); it is then
     * listed as bound and may take reports. Returns false for an unknown user id.
     */
    public synchronized boolean linkThird(String userId, String platId, String platName, String thirdUserId) {
        User u = users.get(userId);
        if (u == null) {
            return false;
        }
        u.thirds.add(map("plat_id", platId, "plat_name", platName, "plat_image", "", "third_user_id", thirdUserId,
                "can_unbind", "1"));
        return true;
    }

    /** Services on a device as a paid service card leaves them (the payment service is not here). */
    public synchronized void addServices(String deviceSn, int count) {
        Card c = new Card();
        c.name = "服务卡";
        c.left = count;
        c.payTime = now();
        cards(deviceSn).add(c);
    }

    // ---------------------------------------------------------------------------- accounts

    private Object login(EcgServer.Req r) {
        String type = r.p("login_type");
        String name = r.p("user_name");
        String validation = r.p("user_validation");
        if (name.isEmpty()) {
            throw new Fail("1", t(r, "请输入账号", "Please enter the account"));
        }
        User u = byName(name);
        if (validation.isEmpty()) {
            // token login: the app logs in again at start-up with its saved token and no validation
            Session s = session(r.token);
            if (s == null || !name.equals(users.get(s.userId).name)) {
                throw new Fail("-1", t(r, "登录已失效，请重新登录", "Your login has expired, please log in again"));
            }
            u.gtUid = r.p("gt_uid");
            return userInfo(u);
        }
        if ("1".equals(type)) {
            if (u == null || !u.registered || u.password.isEmpty() || !u.password.equalsIgnoreCase(validation)) {
                throw new Fail("1", t(r, "账号或密码错误", "Wrong account or password"));
            }
        } else if ("2".equals(type)) {
            checkCode(r, name, validation);
            if (u == null || !u.registered) {
                // not registered yet: the app asks for the profile and registers with the same code
                User pending = new User();
                pending.name = name;
                pending.id = "";
                fillContact(pending);
                return userInfo(pending);
            }
        } else {
            throw new Fail("1", t(r, "登录类型错误", "Unknown login type"));
        }
        u.gtUid = r.p("gt_uid");
        newToken(u);
        return userInfo(u);
    }

    private Object sendVerifyCode(EcgServer.Req r) {
        String name = r.p("user_name");
        if (name.isEmpty()) {
            throw new Fail("1", t(r, "请输入手机号或邮箱", "Please enter a phone number or e-mail"));
        }
        User u = byName(name);
        if ("register".equals(r.p("scene")) && u != null && u.registered) {
            throw new Fail("1", t(r, "该账号已注册", "This account is already registered"));
        }
        Code c = new Code();
        c.value = String.format("%06d", random.nextInt(1000000));
        c.time = now();
        codes.put(name, c);
        if (log) {
            System.out.println("verify code for " + name + ": " + c.value);
        }
        return null;
    }

    private Object validateCode(EcgServer.Req r) {
        checkCode(r, r.p("user_name"), r.p("code"));
        return null;
    }

    private Object register(EcgServer.Req r) {
        String name = r.p("user_name");
        checkCode(r, name, r.p("code"));
        User u = byName(name);
        if (u != null && u.registered) {
            throw new Fail("1", t(r, "该账号已注册", "This account is already registered"));
        }
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextId++);
            u.name = name;
            fillContact(u);
            users.put(u.id, u);
        }
        u.fullname = r.p("full_name");
        u.password = r.p("password").toLowerCase();
        u.sex = r.p("sex").isEmpty() ? "0" : r.p("sex");
        u.age = r.p("age");
        u.lat = r.p("lat");
        u.lnt = r.p("lnt");
        u.registered = true;
        return null;
    }

    private Object modifyPassword(EcgServer.Req r) {
        User u = me(r);
        sameUser(r, u, r.p("user_id"));
        if (!u.password.isEmpty() && !u.password.equalsIgnoreCase(r.p("old_password"))) {
            throw new Fail("1", t(r, "原密码错误", "The old password is wrong"));
        }
        if (r.p("new_password").isEmpty()) {
            throw new Fail("1", t(r, "请输入新密码", "Please enter a new password"));
        }
        u.password = r.p("new_password").toLowerCase();
        newToken(u);
        return map("token", u.token);
    }

    private Object checkMobile(EcgServer.Req r) {
        User u = byName(first(r, "user_name", "mobile", "phone"));
        return map("is_registered", u != null && u.registered ? "1" : "0");
    }

    private Object resetPassword(EcgServer.Req r) {
        String name = first(r, "user_name", "mobile", "phone");
        checkCode(r, name, r.p("code"));
        User u = byName(name);
        if (u == null || !u.registered) {
            throw new Fail("1", t(r, "该账号未注册", "This account is not registered"));
        }
        String password = first(r, "new_password", "password");
        if (password.isEmpty()) {
            throw new Fail("1", t(r, "请输入新密码", "Please enter a new password"));
        }
        u.password = password.toLowerCase();
        sessions.remove(u.token);
        u.token = "";
        return null;
    }

    private Object modifyUserInfo(EcgServer.Req r) {
        User u = me(r);
        sameUser(r, u, r.p("user_id"));
        Map<String, String> p = r.params;
        if (p.containsKey("head_img")) u.image = p.get("head_img");
        if (p.containsKey("full_name")) u.fullname = p.get("full_name");
        if (p.containsKey("sex")) u.sex = p.get("sex");
        if (p.containsKey("age")) u.age = p.get("age");
        if (p.containsKey("phone")) u.phone = p.get("phone");
        if (p.containsKey("family_phone")) u.familyPhone = p.get("family_phone");
        if (p.containsKey("card_no")) u.cardno = p.get("card_no");
        if (p.containsKey("mail")) u.mail = p.get("mail");
        if (p.containsKey("province_id")) u.provinceId = p.get("province_id");
        if (p.containsKey("city_id")) u.cityId = p.get("city_id");
        if (p.containsKey("area_id")) u.areaId = p.get("area_id");
        return userInfo(u);
    }

    private Object uploadAvatar(EcgServer.Req r) {
        User u = me(r);
        Blob image = firstFile(r);
        String ext = image.name.contains(".") ? image.name.substring(image.name.lastIndexOf('.')) : ".jpg";
        String path = "/files/avatar/" + u.id + "_" + (nextId++) + ext;
        files.put(path, image);
        return map("img_url", r.base + path);
    }

    private Object logout(EcgServer.Req r) {
        User u = me(r);
        sessions.remove(u.token);
        u.token = "";
        return null;
    }

    private Object messages(EcgServer.Req r) {
        return list(page(me(r).messages, r));
    }

    // ---------------------------------------------------------------------------- records

    private Object uploadRecord(EcgServer.Req r) {
        if (!sign(r.params).equals(r.p("sign"))) {
            throw new Fail("1", t(r, "签名错误", "Bad signature"));
        }
        Blob zip = r.files.get("fname");
        if (zip == null || zip.bytes.length == 0) {
            throw new Fail("1", t(r, "请上传记录文件", "The record file is missing"));
        }
        if (!md5(zip.bytes).equalsIgnoreCase(r.p("file_md5"))) {
            throw new Fail("1", t(r, "文件校验失败", "The file does not match its MD5"));
        }
        if (r.p("file_id").isEmpty()) {
            throw new Fail("1", t(r, "缺少记录编号", "The file id is missing"));
        }
        String userId = r.p("user_id");
        if (!userId.isEmpty()) {
            sameUser(r, me(r), userId);
        }
        Rec rec = byFileId(r.p("file_id"));
        if (rec != null && !rec.userId.equals(userId)) {
            throw new Fail("1", t(r, "记录已存在", "The record already exists"));
        }
        if (rec == null) {
            // a retried upload of a stored record answers with the stored one
            rec = new Rec();
            rec.id = String.valueOf(nextId++);
            rec.fileId = r.p("file_id");
            rec.userId = userId;
            rec.otherPhone = r.p("other_phone");
            rec.md5 = r.p("file_md5").toLowerCase();
            rec.action = r.p("file_action").isEmpty() ? "1" : r.p("file_action");
            rec.averageHeartRate = r.p("average_heart_rate");
            rec.normalRange = r.p("normal_range");
            rec.abnormalRhythm = r.p("abnormal_rhythm");
            rec.startTime = r.p("record_start_time");
            rec.timeLong = r.p("record_time_long");
            rec.size = r.p("record_size");
            rec.deviceSn = r.p("device_sn");
            rec.platform = r.p("terminal_platform");
            rec.uploadTime = String.valueOf(now());
            records.put(rec.id, rec);
            files.put(zipPath(rec), new Blob(zip.name, "application/zip", zip.bytes));
        }
        return map("file_path", r.base + zipPath(rec), "record_id", rec.id, "file_upload_time", rec.uploadTime);
    }

    private Object syncAnonymousRecords(EcgServer.Req r) {
        User u = me(r);
        List<String> done = new ArrayList<>();
        for (String fileId : r.p("file_ids").split(",")) {
            Rec rec = byFileId(fileId.trim());
            if (rec != null && (rec.userId.isEmpty() || rec.userId.equals(u.id))) {
                rec.userId = u.id;
                done.add(rec.fileId);
            }
        }
        return map("success_fileid", String.join(",", done));
    }

    private Object recordList(EcgServer.Req r) {
        User u = me(r);
        sameUser(r, u, r.p("user_id"));
        String otherPhone = r.p("other_phone");
        boolean hasOthers = false;
        List<Map<String, String>> out = new ArrayList<>();
        for (Rec rec : sorted(u)) {
            hasOthers |= !rec.otherPhone.isEmpty();
            if (rec.otherPhone.equals(otherPhone)) {
                out.add(recordJson(rec, r));
            }
        }
        Map<String, Object> data = list(page(out, r));
        data.put("has_others", hasOthers || !u.others.isEmpty() ? "true" : "false");
        return data;
    }

    /**
     * Own records whose start time lies in [start_time_from, start_time_to] and that match every given
     * group; within a group any code matches. average_heart_rate: 0 below 60, 1 above 100, 2 from 60 to
     * 100 bpm. normal_range (share of time at a normal rate): 0 at least 90%, 1 80-89%, 2 60-79%,
     * 3 below 60%. labels: the record carries any of the label indexes.
     */
    private Object filterRecords(EcgServer.Req r) {
        User u = me(r);
        long from = parseLong(r.p("start_time_from"), Long.MIN_VALUE);
        long to = parseLong(r.p("start_time_to"), Long.MAX_VALUE);
        List<String> rates = codes(r.p("average_heart_rate"));
        List<String> ranges = codes(r.p("normal_range"));
        List<String> labels = codes(r.p("labels"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Rec rec : sorted(u)) {
            long start = parseLong(rec.startTime, 0);
            if (!rec.otherPhone.isEmpty() || start < from || start > to) continue;
            int rate = (int) parseLong(rec.averageHeartRate, 0);
            String rateCode = rate < 60 ? "0" : rate > 100 ? "1" : "2";
            int range = (int) parseLong(rec.normalRange, 0);
            String rangeCode = range >= 90 ? "0" : range >= 80 ? "1" : range >= 60 ? "2" : "3";
            if (!rates.isEmpty() && !rates.contains(rateCode)) continue;
            if (!ranges.isEmpty() && !ranges.contains(rangeCode)) continue;
            if (!labels.isEmpty() && Collections.disjoint(labels, codes(rec.labels))) continue;
            out.add(recordJson(rec, r));
        }
        return list(page(out, r));
    }

    private Object recordStates(EcgServer.Req r) {
        User u = me(r);
        List<Map<String, String>> out = new ArrayList<>();
        JsonElement ids = parse(r, r.p("record_ids"));
        if (ids.isJsonArray()) {
            for (JsonElement item : ids.getAsJsonArray()) {
                if (!item.isJsonObject() || !item.getAsJsonObject().has("id")) continue;
                Rec rec = records.get(item.getAsJsonObject().get("id").getAsString());
                if (rec != null && rec.userId.equals(u.id)) {
                    out.add(map("record_id", rec.id, "record_state", String.valueOf(rec.state)));
                }
            }
        }
        return out;
    }

    private Object recordInfo(EcgServer.Req r) {
        return recordJson(mine(r, me(r), r.p("record_id")), r);
    }

    private Object deleteRecord(EcgServer.Req r) {
        Rec rec = mine(r, me(r), r.p("record_id"));
        if (!r.p("file_id").isEmpty() && !r.p("file_id").equals(rec.fileId)) {
            throw new Fail("1", t(r, "报告不存在", "The report does not exist"));
        }
        records.remove(rec.id);
        files.remove(zipPath(rec));
        return null;
    }

    private Object modifyRemark(EcgServer.Req r) {
        Rec rec = mine(r, me(r), r.p("record_id"));
        rec.remark = r.p("remark");
        rec.labels = r.p("labels");
        return null;
    }

    private Object doctorReply(EcgServer.Req r) {
        Rec rec = mine(r, me(r), r.p("record_id"));
        if (!rec.reply.isEmpty()) {
            rec.replyRead = true;
        }
        return map("reply_content", rec.reply);
    }

    private Object unreadReplyCount(EcgServer.Req r) {
        int count = 0;
        for (Rec rec : sorted(me(r))) {
            if (!rec.reply.isEmpty() && !rec.replyRead) count++;
        }
        return map("count", String.valueOf(count));
    }

    /** A platform send uses one service of the record's device. */
    private Object sendToPlat(EcgServer.Req r) {
        Rec rec = mine(r, me(r), r.p("record_id"));
        if (!platforms.containsKey(r.p("plat_id"))) {
            throw new Fail("1", t(r, "平台不存在", "Unknown platform"));
        }
        Card card = null;
        for (Card c : cards(rec.deviceSn)) {
            if (c.left > 0 && (c.expireTime == 0 || c.expireTime > now())
                    && (card == null || c.expireTime != 0 && (card.expireTime == 0 || c.expireTime < card.expireTime))) {
                card = c;
            }
        }
        if (card == null) {
            throw new Fail("1", t(r, "设备服务次数不足", "No service left on this device"));
        }
        card.left--;
        sent(rec, "", r.p("plat_id"));
        return null;
    }

    private Object sendToThird(EcgServer.Req r) {
        User u = me(r);
        Rec rec = mine(r, u, r.p("record_id"));
        boolean bound = false;
        for (Map<String, String> third : u.thirds) {
            bound |= third.get("plat_id").equals(r.p("plat_id"));
        }
        if (!bound) {
            throw new Fail("1", t(r, "未绑定该平台", "This platform is not bound"));
        }
        sent(rec, r.p("doctor_id"), r.p("plat_id"));
        return null;
    }

    private Object sendToOther(EcgServer.Req r) {
        Rec rec = records.get(r.p("record_id"));
        if (rec == null) {
            throw new Fail("1", t(r, "报告不存在", "The report does not exist"));
        }
        rec.shares++;
        return null;
    }

    private Object pushInfo(EcgServer.Req r) {
        if (r.json != null) {
            received.add(r.json);
        }
        return null;
    }

    // ---------------------------------------------------------------------------- doctors, platforms

    private Object sendList(EcgServer.Req r) {
        User u = me(r);
        Rec rec = mine(r, u, r.p("record_id"));
        List<Map<String, Object>> doctorList = new ArrayList<>();
        for (String id : u.doctors) {
            Doctor d = doctors.get(id);
            Map<String, Object> info = new LinkedHashMap<>(baseDoctor(d));
            Map<String, String> first = d.charges.get(0);
            info.put("service_type_id", first.get("service_type_id"));
            info.put("doctor_price_desc", first.get("service_type_desc"));
            info.put("doctor_default_price", first.get("service_price"));
            List<Map<String, String>> prices = new ArrayList<>();
            for (Map<String, String> c : d.charges) {
                Map<String, String> other = new LinkedHashMap<>(c);
                other.remove("is_urgent");
                prices.add(other);
            }
            info.put("doctor_other_price", prices);
            info.put("prompt_msg", first.get("service_type_name"));
            info.put("currency_symbol", "¥");
            doctorList.add(info);
        }
        List<Map<String, String>> thirdList = new ArrayList<>();
        for (Map<String, String> third : u.thirds) {
            thirdList.add(map("plat_id", third.get("plat_id"), "plat_name", third.get("plat_name"),
                    "plat_image", third.get("plat_image"), "doctor_id", third.get("plat_id"),
                    "plat_price_desc", "", "plat_default_price", "0", "currency_symbol", "¥", "prompt_msg", ""));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("doctor_list", doctorList);
        List<Map<String, String>> platList = new ArrayList<>();
        // "-2": no service left on the record's device, the app offers the failure screen instead
        boolean noService = activeAmount(rec.deviceSn) <= 0;
        for (Map<String, String> plat : platforms.values()) {
            Map<String, String> p = new LinkedHashMap<>(plat);
            if (noService) p.put("plat_default_price", "-2");
            platList.add(p);
        }
        data.put("plat_list", platList);
        data.put("third_list", thirdList);
        return data;
    }

    private Object searchDoctor(EcgServer.Req r) {
        me(r);
        String keyword = r.p("keyword").trim();
        List<Map<String, String>> out = new ArrayList<>();
        for (Doctor d : doctors.values()) {
            if (!keyword.isEmpty() && (d.id.equals(keyword) || d.name.contains(keyword)
                    || d.hospital.contains(keyword) || d.office.contains(keyword))) {
                out.add(baseDoctor(d));
            }
        }
        return out;
    }

    private Object doctorFullInfo(EcgServer.Req r) {
        User u = me(r);
        Doctor d = doctor(r, r.p("doctor_id"));
        Map<String, Object> info = new LinkedHashMap<>(baseDoctor(d));
        info.put("is_friends", u.doctors.contains(d.id) ? "1" : "0");
        List<Map<String, String>> charges = new ArrayList<>();
        for (Map<String, String> c : d.charges) {
            charges.add(map("service_type_id", c.get("service_type_id"), "service_type_name", c.get("service_type_name"),
                    "service_type_desc", c.get("service_type_desc"), "service_price", c.get("service_price"),
                    "currency_symbol", c.get("currency_symbol"), "is_urgent", c.get("is_urgent")));
        }
        info.put("doctor_charge", charges);
        return info;
    }

    /** The doctor's side is not here: a request is taken as accepted. */
    private Object bindDoctor(EcgServer.Req r) {
        me(r).doctors.add(doctor(r, r.p("doctor_id")).id);
        return null;
    }

    private Object unbindDoctor(EcgServer.Req r) {
        if (!me(r).doctors.remove(r.p("doctor_id"))) {
            throw new Fail("1", t(r, "未关联该医生", "This doctor is not linked"));
        }
        return null;
    }

    private Object doctorList(EcgServer.Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String id : me(r).doctors) {
            out.add(baseDoctor(doctors.get(id)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("doctor_list", out);
        return data;
    }

    private Object thirdList(EcgServer.Req r) {
        return new ArrayList<>(me(r).thirds);
    }

    private Object unbindThird(EcgServer.Req r) {
        User u = me(r);
        for (Map<String, String> third : u.thirds) {
            if (third.get("plat_id").equals(r.p("third_plat_id")) && third.get("third_user_id").equals(r.p("third_user_id"))) {
                if (!"1".equals(third.get("can_unbind"))) break;
                u.thirds.remove(third);
                return null;
            }
        }
        throw new Fail("1", t(r, "解绑失败", "Unbinding failed"));
    }

    /** A QR code of the page where family members follow this user. */
    private Object shareImage(EcgServer.Req r) {
        User u = me(r);
        String path = "/files/share/" + u.id + ".png";
        try {
            BitMatrix m = new QRCodeWriter().encode(r.base + "/follow?user_id=" + u.id, BarcodeFormat.QR_CODE, 400, 400);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            files.put(path, new Blob(u.id + ".png", "image/png", png.toByteArray()));
        } catch (Exception e) {
            throw new Fail("1", t(r, "生成分享图片失败", "Could not make the share image"));
        }
        return map("img_url", r.base + path);
    }

    // ---------------------------------------------------------------------------- devices, money

    private Object activeAmount(EcgServer.Req r) {
        String sn = r.p("device_sn");
        int amount = activeAmount(sn);
        long expire = 0;
        for (Card c : cards(sn)) {
            if (c.left > 0 && c.expireTime > now()) expire = Math.max(expire, c.expireTime);
        }
        return map("is_sent", amount > 0 ? "1" : "0", "active_amount", String.valueOf(amount),
                "expire_time", expire == 0 ? "" : String.valueOf(expire));
    }

    private Object currentDevice(EcgServer.Req r) {
        User u = me(r);
        sameUser(r, u, r.p("user_id"));
        String sn = r.p("device_sn").isEmpty() ? u.deviceSn : r.p("device_sn");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_sn", sn);
        data.put("active_amount", String.valueOf(activeAmount(sn)));
        data.put("cards", new ArrayList<>(serviceCards.values()));
        return data;
    }

    private Object bindDevice(EcgServer.Req r) {
        User u = me(r);
        if (r.p("device_sn").isEmpty()) {
            throw new Fail("1", t(r, "设备号为空", "The device number is empty"));
        }
        u.deviceSn = r.p("device_sn");
        return null;
    }

    private Object deviceCardList(EcgServer.Req r) {
        User u = me(r);
        sameUser(r, u, r.p("user_id"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Card c : cards(u.deviceSn)) {
            boolean available = c.left > 0 && (c.expireTime == 0 || c.expireTime > now());
            out.add(map("card_type", c.name, "pay_time", String.valueOf(c.payTime), "active_amount", String.valueOf(c.left),
                    "expire_time", c.expireTime == 0 ? "" : String.valueOf(c.expireTime), "available", available ? "1" : "0"));
        }
        int amount = activeAmount(u.deviceSn);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_sn", u.deviceSn);
        data.put("card_amount", String.valueOf(amount));
        data.put("valid", amount > 0 ? "1" : "0");
        data.put("cards", out);
        return data;
    }

    private Object accountAmount(EcgServer.Req r) {
        return map("account_money", me(r).money.toPlainString());
    }

    private Object rechargeList(EcgServer.Req r) {
        User u = me(r);
        List<Map<String, String>> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(u.id) && "1".equals(o.type) && "1".equals(o.state)) {
                out.add(0, map("user_id", u.id, "user_name", u.name, "user_fullname", u.fullname,
                        "order_money", o.price.toPlainString(), "order_type", o.payType, "order_state", o.state,
                        "doctor_id", o.doctorId, "doctor_name", o.doctorName, "user_org_name", "",
                        "order_time", String.valueOf(o.time), "order_id", o.id));
            }
        }
        return list(page(out, r));
    }

    private Object consumeList(EcgServer.Req r) {
        return list(page(me(r).accountRecords, r));
    }

    /**
     * Makes an order at the server's own price (a recharge at the asked amount, a service card or a
     * doctor's service). An order that costs money gets the pay parameters for the chosen SDK and
     * stays unpaid until that payment is made; only a free order answers "201" and is carried out now.
     */
    private Object payData(EcgServer.Req r) {
        User u = me(r);
        Order o = new Order();
        o.id = "E" + now() + (nextId++);
        o.userId = u.id;
        o.type = r.p("order_type");
        o.payType = r.p("pay_type");
        o.time = now();
        JsonElement info = parse(r, r.p("order_info"));
        o.info = info.isJsonObject() ? info.getAsJsonObject() : new JsonObject();
        BigDecimal asked = money(r, r.p("order_price"));
        if ("1".equals(o.type)) {
            if (asked.signum() <= 0) {
                throw new Fail("1", t(r, "充值金额无效", "Invalid amount"));
            }
            o.price = asked;
            o.title = "账户充值";
        } else if ("2".equals(o.type)) {
            Map<String, String> card = serviceCards.get(str(o.info, "servicecard_id"));
            if (card == null || str(o.info, "device_sn").isEmpty()) {
                throw new Fail("1", t(r, "服务卡不存在", "Unknown service card"));
            }
            o.price = new BigDecimal(card.get("price"));
            o.title = card.get("name");
        } else if ("3".equals(o.type)) {
            Doctor d = doctor(r, str(o.info, "doctor_id"));
            mine(r, u, str(o.info, "record_id"));
            Map<String, String> charge = null;
            for (Map<String, String> c : d.charges) {
                if (c.get("service_type_id").equals(str(o.info, "service_type_id"))) charge = c;
            }
            if (charge == null) {
                throw new Fail("1", t(r, "服务不存在", "Unknown service"));
            }
            o.price = new BigDecimal(charge.get("service_price"));
            o.doctorId = d.id;
            o.doctorName = d.name;
            o.title = charge.get("service_type_name");
        } else {
            throw new Fail("1", t(r, "订单类型错误", "Unknown order type"));
        }
        if (asked.compareTo(o.price) != 0) {
            throw new Fail("1", t(r, "订单金额有误", "The order amount is wrong"));
        }
        if (o.price.signum() == 0) {
            orders.put(o.id, o);
            complete(o);
            return new Reply("201", t(r, "无需支付", "Nothing to pay"), null);
        }
        Map<String, String> pay;
        String total = o.price.setScale(2).toPlainString();
        if ("2".equals(o.payType)) {
            pay = map("appid", WX_APP_ID, "partnerid", MCH_ID, "prepayid", "wx" + o.id, "package", "Sign=WXPay",
                    "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(now()));
            String sign = sign(new TreeMap<>(pay), PAY_KEY);
            pay = map("app_id", pay.get("appid"), "partner_id", pay.get("partnerid"), "prepay_id", pay.get("prepayid"),
                    "package_value", pay.get("package"), "noncestr", pay.get("noncestr"),
                    "timestamp", pay.get("timestamp"), "sign", sign, "mch_id", MCH_ID);
        } else if ("3".equals(o.payType)) {
            TreeMap<String, String> fields = new TreeMap<>(map("out_trade_no", o.id, "total_amount", total, "subject", o.title));
            pay = map("pay_info", "out_trade_no=" + o.id + "&total_amount=" + total + "&subject=" + o.title
                    + "&sign=" + sign(fields, PAY_KEY));
        } else {
            throw new Fail("1", t(r, "不支持的支付方式", "Unsupported payment type"));
        }
        orders.put(o.id, o);
        return pay;
    }

    /** Carries out a paid (or free) order. */
    private void complete(Order o) {
        User u = users.get(o.userId);
        o.state = "1";
        if ("1".equals(o.type)) {
            u.money = u.money.add(o.price);
        } else if ("2".equals(o.type)) {
            Map<String, String> sc = serviceCards.get(str(o.info, "servicecard_id"));
            Card c = new Card();
            c.name = sc.get("name");
            c.left = Integer.parseInt(sc.get("amount"));
            c.payTime = now();
            c.expireTime = now() + Long.parseLong(sc.get("active_period")) * 24 * 3600;
            cards(str(o.info, "device_sn")).add(c);
        } else {
            Rec rec = records.get(str(o.info, "record_id"));
            sent(rec, o.doctorId, "");
        }
        u.accountRecords.add(0, map("user_account_record_id", String.valueOf(nextId++), "user_id", u.id,
                "order_id", o.id, "order_catalog", o.type, "order_type", "1".equals(o.type) ? "1" : "2",
                "order_title", o.title,
                "order_title_data", EcgServer.GSON.toJson(map("user_name", u.fullname, "doctor_name", o.doctorName)),
                "add_time", String.valueOf(now()), "order_money", o.price.toPlainString()));
    }

    // ---------------------------------------------------------------------------- app, feedback, others

    private String latestVersion = "2.7.0";
    private int latestCode = 832;

    /** Publishes a new app version, as the maker's release would; the update check then offers it. */
    public synchronized void publishVersion(String version, int code) {
        latestVersion = version;
        latestCode = code;
    }

    private synchronized Object latestVersion(EcgServer.Req r) {
        return map("version", latestVersion, "code", String.valueOf(latestCode), "content", "", "url", "", "size", "",
                "compatible_version", "0");
    }

    private Object banner(EcgServer.Req r) {
        return map("image_url", "", "link_url", "", "duration", "2000", "can_skip", "1");
    }

    /** No remote links are set: the app uses its built-in ones. */
    private Object outLinks(EcgServer.Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("zh", new LinkedHashMap<>());
        data.put("en", new LinkedHashMap<>());
        return data;
    }

    private Object feedback(EcgServer.Req r) {
        if (r.p("content").trim().isEmpty()) {
            throw new Fail("1", t(r, "请输入反馈内容", "Please enter your feedback"));
        }
        received.add(map("user_name", r.p("user_name"), "content", r.p("content"),
                "content_pic", r.files.containsKey("content_pic") ? r.files.get("content_pic").name : ""));
        return null;
    }

    private Object uploadLog(EcgServer.Req r) {
        received.add(firstFile(r));
        return null;
    }

    private Object addCaseData(EcgServer.Req r) {
        User u = me(r);
        Blob image = firstFile(r);
        files.put("/files/case/" + u.id + "_" + (nextId++) + ".jpg", image);
        return null;
    }

    private Object otherPatientList(EcgServer.Req r) {
        User u = me(r);
        sameUser(r, u, r.p("user_id"));
        List<Map<String, String>> out = new ArrayList<>(u.others.values());
        Collections.reverse(out);
        return list(page(out, r));
    }

    private Object addOtherPatients(EcgServer.Req r) {
        User u = me(r);
        List<Map<String, String>> out = new ArrayList<>();
        JsonArray items = r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String phone = str(item, "other_phone");
            boolean ok = !phone.isEmpty() && !str(item, "other_name").isEmpty()
                    && (str(item, "user_id").isEmpty() || str(item, "user_id").equals(u.id));
            if (ok) {
                u.others.put(phone, map("user_id", u.id, "other_name", str(item, "other_name"), "other_phone", phone,
                        "other_age", str(item, "other_age"), "other_sex", str(item, "other_sex").isEmpty() ? "0" : str(item, "other_sex"),
                        "remark", str(item, "remark")));
            }
            out.add(map("state", ok ? "true" : "false", "other_phone", phone));
        }
        return out;
    }

    // ---------------------------------------------------------------------------- helpers

    private User me(EcgServer.Req r) {
        Session s = session(r.token);
        if (s == null) {
            throw new Fail("-1", t(r, "请先登录", "Please log in"));
        }
        return users.get(s.userId);
    }

    private Session session(String token) {
        Session s = empty(token) ? null : sessions.get(token);
        if (s != null && now() - s.time > TOKEN_LIFE) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** A new login ends the user's earlier session: its token answers "-1" from then on. */
    private void newToken(User u) {
        sessions.remove(u.token);
        byte[] b = new byte[16];
        random.nextBytes(b);
        u.token = hex(b);
        Session s = new Session();
        s.userId = u.id;
        s.time = now();
        sessions.put(u.token, s);
    }

    private void sameUser(EcgServer.Req r, User u, String userId) {
        if (!userId.isEmpty() && !userId.equals(u.id)) {
            throw new Fail("1", t(r, "无权操作该用户的数据", "Not allowed for this user"));
        }
    }

    private void checkCode(EcgServer.Req r, String name, String value) {
        Code c = codes.get(name);
        if (c == null || value.isEmpty() || !c.value.equals(value) || now() - c.time > CODE_LIFE) {
            throw new Fail("1", t(r, "验证码错误或已过期", "The verify code is wrong or has expired"));
        }
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) return u;
        }
        return null;
    }

    private static void fillContact(User u) {
        if (u.name.contains("@")) {
            u.mail = u.name;
        } else {
            u.phone = u.name;
        }
    }

    private Map<String, String> userInfo(User u) {
        return map("user_id", u.id, "user_name", u.name, "user_fullname", u.fullname, "user_image", u.image,
                "user_phone", u.phone, "user_sex", u.sex, "user_age", u.age, "user_mail", u.mail,
                "user_cardno", u.cardno, "user_province_id", u.provinceId, "user_province_name", areaName(u.provinceId),
                "user_city_id", u.cityId, "user_city_name", areaName(u.cityId), "user_area_id", u.areaId,
                "user_area_name", areaName(u.areaId),
                "user_address", u.address, "user_huanxin_account", "", "user_huanxin_password", "",
                "user_family_phone", u.familyPhone, "user_token", u.token,
                "is_set_password", u.password.isEmpty() ? "0" : "1", "is_registered", u.registered ? "1" : "0");
    }

    private static Map<String, String> areaNames;

    /** The name of a province, city or district id in the app's area data, "" for none. */
    private static synchronized String areaName(String id) {
        if (areaNames == null) {
            Map<String, String> names = new HashMap<>();
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(new File("src/main/assets/province_data.xml"),
                        new DefaultHandler() {
                            @Override
                            public void startElement(String uri, String localName, String qName, Attributes a) {
                                if (a.getValue("id") != null) names.put(a.getValue("id"), a.getValue("name"));
                            }
                        });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            areaNames = names;
        }
        return areaNames.getOrDefault(id, "");
    }

    private Rec byFileId(String fileId) {
        for (Rec rec : records.values()) {
            if (rec.fileId.equals(fileId)) return rec;
        }
        return null;
    }

    private Rec mine(EcgServer.Req r, User u, String recordId) {
        Rec rec = records.get(recordId);
        if (rec == null || !rec.userId.equals(u.id)) {
            throw new Fail("1", t(r, "报告不存在", "The report does not exist"));
        }
        return rec;
    }

    /** The user's records, newest start first. */
    private List<Rec> sorted(User u) {
        List<Rec> out = new ArrayList<>();
        for (Rec rec : records.values()) {
            if (rec.userId.equals(u.id)) out.add(rec);
        }
        out.sort((a, b) -> {
            int c = Long.compare(parseLong(b.startTime, 0), parseLong(a.startTime, 0));
            return c != 0 ? c : Long.compare(parseLong(b.id, 0), parseLong(a.id, 0));
        });
        return out;
    }

    private static String zipPath(Rec rec) {
        return "/files/record/" + rec.id + ".zip";
    }

    private Map<String, String> recordJson(Rec rec, EcgServer.Req r) {
        User u = users.get(rec.userId);
        String owner = u == null ? "" : u.fullname;
        if (u != null && !rec.otherPhone.isEmpty()) {
            Map<String, String> other = u.others.get(rec.otherPhone);
            owner = other == null ? "" : other.get("other_name");
        }
        return map("user_id", rec.userId, "record_id", rec.id, "file_id", rec.fileId, "doc_id", rec.docId,
                "org_id", rec.orgId, "average_heart_rate", rec.averageHeartRate, "normal_range", rec.normalRange,
                "abnormal_rhythm", rec.abnormalRhythm, "file_start_time", rec.startTime,
                "file_upload_time", rec.uploadTime, "file_send_time", rec.sendTime, "file_time_long", rec.timeLong,
                "file_size", rec.size, "file_path", r.base + zipPath(rec), "file_md5", rec.md5,
                "devie_sn", rec.deviceSn, "labels", rec.labels, "record_remark", rec.remark,
                "record_state", String.valueOf(rec.state), "reply_content", rec.reply,
                "file_type", String.valueOf(fileType(rec.deviceSn)), "file_action", rec.action,
                "other_phone", rec.otherPhone, "owner", owner);
    }

    /** The device type from the serial number, in the order the app's collector reads it. */
    private static int fileType(String sn) {
        String s = sn.toUpperCase();
        String[] types = {"U08", "A08", "B10", "H08", "H09", "H19"};
        for (int i = 0; i < types.length; i++) {
            if (s.contains(types[i])) return i + 1;
        }
        return 1;
    }

    private void sent(Rec rec, String doctorId, String orgId) {
        rec.state = 1;
        rec.docId = doctorId;
        rec.orgId = orgId;
        rec.sendTime = String.valueOf(now());
        rec.reply = "";
        rec.replyRead = false;
    }

    private List<Card> cards(String sn) {
        return deviceCards.computeIfAbsent(sn, k -> new ArrayList<>());
    }

    private int activeAmount(String sn) {
        int amount = 0;
        for (Card c : cards(sn)) {
            if (c.expireTime == 0 || c.expireTime > now()) amount += c.left;
        }
        return amount;
    }

    private Doctor doctor(EcgServer.Req r, String id) {
        Doctor d = doctors.get(id);
        if (d == null) {
            throw new Fail("1", t(r, "医生不存在", "Unknown doctor"));
        }
        return d;
    }

    private static Map<String, String> baseDoctor(Doctor d) {
        return map("doctor_id", d.id, "doctor_name", d.name, "doctor_image", d.image, "doctor_hospital", d.hospital,
                "doctor_office", d.office, "doctor_level", d.level, "doctor_huanxin_name", "", "req_state_msg", "");
    }

    private Blob firstFile(EcgServer.Req r) {
        if (r.files.isEmpty()) {
            throw new Fail("1", t(r, "请上传文件", "The file is missing"));
        }
        return r.files.values().iterator().next();
    }

    /** MD5 hex, upper case, of "k1=v1&k2=v2&...&key=KEY" over the non-empty values but "sign", keys in order. */
    static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    private static String sign(Map<String, String> params) {
        return sign(params, SIGN_KEY);
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String t(EcgServer.Req r, String zh, String en) {
        return r.en() ? en : zh;
    }

    private static String first(EcgServer.Req r, String... names) {
        for (String n : names) {
            if (!r.p(n).isEmpty()) return r.p(n);
        }
        return "";
    }

    private static JsonElement parse(EcgServer.Req r, String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e == null ? new JsonObject() : e;
        } catch (RuntimeException e) {
            throw new Fail("1", t(r, "参数格式错误", "Malformed parameter"));
        }
    }

    private static BigDecimal money(EcgServer.Req r, String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, java.math.RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw new Fail("1", t(r, "订单金额有误", "The order amount is wrong"));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> codes(String text) {
        List<String> out = new ArrayList<>();
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, EcgServer.Req r) {
        int page = (int) Math.max(1, parseLong(r.p("page"), 1));
        int max = (int) Math.max(1, parseLong(r.p("max"), 15));
        int from = Math.min(all.size(), (page - 1) * max);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + max)));
    }

    private static Map<String, Object> list(List<?> items) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", items);
        return data;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
