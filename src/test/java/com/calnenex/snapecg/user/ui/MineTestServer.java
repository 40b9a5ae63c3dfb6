/*
 * Static test helper holding one running EcgServer in a shared field for the Mine-screen tests.
 * start fills unset EcgApplication statics by reflection, initializes OkGo, stops any earlier
 * server and starts a new one. logIn calls start and signs in a freshly numbered account; post and
 * postAs send form-encoded requests straight to the server's /api paths and need a started server.
 * waitFor drives the main looper while polling a condition.
 */
package com.calnenex.snapecg.user.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.rest_api.OkGoUtils;
import com.calnenex.snapecg.user.http.TestServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * The server stand-in through the shared http/TestServer (one loopback port per test JVM, which
 * EcgUrl keeps), started for each test and stopped after it, with a registered, logged-in user.
 */
public final class MineTestServer {
    /**
     * Shared by every test and helper in the package; it is null whenever no server is running.
     */
    static EcgServer server;
    /**
     * Only grows within a test JVM, so each logIn gets a new number: the first call gives
     * "13900000001", the twelfth "13900000012"; from 10000 on, the padding no longer holds the
     * number to four digits.
     */
    private static int users;

    /**
     * synchronized together with stop, so the two cannot interleave over the shared field.
     */
    public static synchronized EcgServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both static context fields are set only when getAppContext() returns null, leaving
        // values that are already set alone.
        if (EcgApplication.getAppContext() == null) {
            for (String name : new String[]{"mAppContext", "mApplication"}) {
                Field f = EcgApplication.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, app);
            }
        }
        Field cachePic = EcgApplication.class.getDeclaredField("cachePic");
        cachePic.setAccessible(true);
        // Keeps any existing cache path; otherwise it uses the Robolectric cache directory with a
        // trailing slash.
        if (cachePic.get(null) == null) {
            cachePic.set(null, app.getCacheDir().getAbsolutePath() + "/");
        }
        OkGoUtils.init(app, false);
        // Stopping first means that a second start, such as the one logIn makes, replaces the
        // running server instead of leaving it open.
        stop();
        server = TestServer.start();
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Registers a new account with password "abc123" on the server, logs it in and stores it as the app does. */
    public static UserInfo logIn() throws Exception {
        start();
        return TestServer.signIn(server, "1390000" + String.format("%04d", ++users), "abc123");
    }

    public static JsonObject post(String path, String... kv) throws Exception {
        return postAs(null, path, kv);
    }

    /**
     * kv alternates keys and values; only values are URL-encoded, so "note","a b" becomes
     * "note=a+b", and an odd count fails at kv[i + 1]. A null token sends the request without the
     * ecg_token header.
     */
    public static JsonObject postAs(String token, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Needs a started server; with the field null this line throws a NullPointerException.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("app_type", "mhealth_ecguser");
        if (token != null) {
            c.setRequestProperty("ecg_token", token);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an HTTP error status here, so only successful responses
        // reach the JSON parse.
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on OkHttp threads, then post back). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with 10 ms sleeps, about five seconds plus idling time. On timeout it
        // returns false instead of throwing, so callers must assert the result.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private MineTestServer() {
    }
}
