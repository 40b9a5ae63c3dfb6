/*
 * Pins down how OkGo sends requests and delivers callbacks, using a loopback HttpServer. The
 * server's handler records the method, Content-Type, ecg_token header and body of the last
 * request, then replies with the current status and answer. Recorder logs each callback in order
 * and marks whether it ran on the main looper. await runs the main looper until onAfter sets done.
 * The tests cover a form POST with a header added in onBefore, blocking POSTs with a JSON body and
 * with a multipart file, and failures from a refused connection and from an unreadable 500 reply.
 */
package com.calnenex.snapecg.user.http.rest_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.BaseRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Requests as the app sends them, through OkGo as OkGoUtils sets it up, against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class OkGoRequestTest {
    private HttpServer server;
    private String url;
    /**
     * Volatile because the handler writes these on the server's thread and the test reads them on
     * its own.
     */
    private volatile String method, contentType, headerToken, body;
    /**
     * JUnit builds a new instance for each test, so the failure test's changes to status and
     * answer do not carry over to other tests.
     */
    private volatile int status = 200;
    private volatile String answer = "{\"code\":\"200\",\"msg\":\"\",\"data\":\"ok\"}";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            headerToken = exchange.getRequestHeaders().getFirst("ecg_token");
            // The whole body is read before replying, so it is complete by the time a blocking
            // execute returns.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/login";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Records the callback order, as JsonCallback relies on it, and adds headers in onBefore. */
    private static class Recorder extends AbsCallback<String> {
        final List<String> events = new ArrayList<>();
        Exception error;
        Response errorResponse;
        boolean done;

        @Override
        public void onBefore(BaseRequest request) {
            events.add("onBefore");
            HttpHeaders headers = new HttpHeaders();
            headers.put("ecg_token", "t-123");
            // Headers added here, before sending, must reach the request; the first test checks
            // that the server saw "t-123".
            request.headers(headers);
        }

        @Override
        public String convertSuccess(Response response) throws Exception {
            events.add("convertSuccess");
            String text = response.body().string();
            // Returns only the data field. A non-JSON body makes JSONObject throw here, which is
            // what sends the 500 case to onError.
            return new JSONObject(text).getString("data");
        }

        @Override
        public void onSuccess(String s, Call call, Response response) {
            // ":main" is appended only when the callback runs on the main looper, so the expected
            // event lists also assert the thread.
            events.add("onSuccess:" + s + (Looper.myLooper() == Looper.getMainLooper() ? ":main" : ""));
        }

        @Override
        public void onError(Call call, Response response, Exception e) {
            events.add("onError" + (Looper.myLooper() == Looper.getMainLooper() ? ":main" : ""));
            error = e;
            errorResponse = response;
        }

        @Override
        public void onAfter(String s, Exception e) {
            events.add("onAfter:" + s);
            done = true;
        }
    }

    private static void await(Recorder recorder) throws InterruptedException {
        // Gives up after 500 rounds of idle plus 10 ms sleep, about 5 s, without failing itself. A
        // missing onAfter then shows up in the event-list assertion.
        for (int i = 0; i < 500 && !recorder.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postWithParamsAndHeadersCallsBackInOrderOnMainLooper() throws Exception {
        Recorder recorder = new Recorder();

        OkGo.post(url).tag(this)
                .params("login_type", 1)
                .params("user_name", "张三")
                .execute(recorder);
        await(recorder);

        assertEquals("POST", method);
        assertEquals("t-123", headerToken);
        // The form body is URL-encoded, so it is decoded before comparing it with the non-ASCII
        // user name.
        assertEquals("login_type=1&user_name=张三", URLDecoder.decode(body, "UTF-8"));
        assertEquals(List.of("onBefore", "convertSuccess", "onSuccess:ok:main", "onAfter:ok"), recorder.events);
    }

    @Test
    public void blockingPostSendsJsonBody() throws Exception {
        JSONArray list = new JSONArray().put(new JSONObject().put("other_phone", "13800000000"));

        // The blocking execute returns the Response on the test thread without any callback, so
        // the handler's fields can be read right away.
        Response response = OkGo.post(url).tag(this).upJson(list.toString()).execute();

        assertTrue(contentType.startsWith("application/json"));
        assertEquals(list.toString(), body);
        assertEquals("ok", new JSONObject(response.body().string()).getString("data"));
    }

    @Test
    public void blockingPostWithFileSendsMultipartForm() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("ECG-DATA".getBytes(StandardCharsets.UTF_8));
        }

        // The response is closed at once because only the request that reached the server is
        // examined.
        OkGo.post(url).tag(this).params("record_id", "r1").params("fname", file).execute().close();

        assertTrue(contentType.startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"record_id\"") && body.contains("r1"));
        assertTrue(body.contains("name=\"fname\"; filename=\"record.zip\"") && body.contains("ECG-DATA"));
    }

    @Test
    public void failuresReachOnErrorThenOnAfter() throws Exception {
        int closedPort;
        // The socket is bound to get a free port and then closed, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = new Recorder();
        OkGo.post("http://127.0.0.1:" + closedPort + "/api/login").tag(this).params("a", "b").execute(refused);
        await(refused);

        // No response reached convertSuccess, so onError gets a null response and onAfter gets a
        // null value.
        assertEquals(List.of("onBefore", "onError:main", "onAfter:null"), refused.events);
        assertTrue(refused.error instanceof ConnectException);
        assertNull(refused.errorResponse);

        // An answer that convertSuccess cannot read goes to onError with the response.
        status = 500;
        answer = "<html>Internal Server Error</html>";
        Recorder unreadable = new Recorder();
        OkGo.get(url).tag(this).params("a", "b").execute(unreadable);
        await(unreadable);

        assertEquals("GET", method);
        // convertSuccess still runs for a 500 status. Its parse failure leads to onError with the
        // 500 response, followed by onAfter with null.
        assertEquals(List.of("onBefore", "convertSuccess", "onError:main", "onAfter:null"), unreadable.events);
        assertEquals(500, unreadable.errorResponse.code());
    }
}
