package com.calnenex.snapecg.server;

/*
 * Stand-in for the app's backend server (the host behind http/EcgUrl, BASE_HOST + "/api/..."), which
 * can't be had here. A plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps its
 * state in memory (EcgBackend) and answers each endpoint that the app calls with the server contract:
 * form, multipart or JSON bodies, the headers app_type,
 * app_version, ecg_lang and ecg_token, and the {"code","msg","data"} envelope with string values.
 * It also serves the files it hands out by URL (record zips, avatars, the share image) under /files/.
 *
 * Run alone:   java -cp <classes>:<gson jar>:<zxing core jar> com.calnenex.snapecg.server.EcgServer [port]
 * From code:   EcgServer server = EcgServer.start(0);   // a free loopback port; server.url(), server.stop()
 * The app is pointed at it by storing server.url() as the server type (SettingPrefs.setServerType)
 * before EcgUrl loads.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EcgServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final EcgBackend backend = new EcgBackend();

    private EcgServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ecg-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at the given port; 0 takes a free port. */
    public static EcgServer start(int port) throws IOException {
        EcgServer server = new EcgServer(port);
        server.http.start();
        return server;
    }

    /** The base host the app takes as BASE_HOST, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The state behind the endpoints: verify codes, users, records, doctors. */
    public EcgBackend backend() {
        return backend;
    }

    /** The verify code last sent to this phone or e-mail (the server's SMS/mail goes nowhere else), or null. */
    public String verifyCode(String userName) {
        return backend.verifyCode(userName);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        EcgServer server = start(port);
        server.backend.log = true;
        System.out.println("ECG server stand-in at " + server.url() + " (set it as the app's server type)");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req req = read(ex);
            if (path.startsWith("/files/")) {
                EcgBackend.Blob blob = backend.file(path);
                if (blob == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, blob.type, blob.bytes);
                }
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> envelope = backend.call(path.substring(4), req);
            if (envelope == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    /** One request as the endpoints see it: every form, query and multipart text value, the files, the JSON body. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, EcgBackend.Blob> files = new LinkedHashMap<>();
        JsonElement json;
        String token;
        String lang;
        String appType;
        String appVersion;
        /** http://host:port as the client reached this server; URLs handed out start with it. */
        String base;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean en() {
            return "en".equals(lang);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        Headers h = ex.getRequestHeaders();
        req.token = h.getFirst("ecg_token");
        req.lang = h.getFirst("ecg_lang");
        req.appType = h.getFirst("app_type");
        req.appVersion = h.getFirst("app_version");
        String host = h.getFirst("Host");
        req.base = host == null || host.isEmpty() ? url() : "http://" + host;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, req.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = h.getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            parseMultipart(body, boundary(type), req);
        } else if (lower.startsWith("application/json")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                req.json = JsonParser.parseString(text);
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, headEnd, start);
            if (headersEnd < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headEnd.length;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) break;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    String type = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    req.files.put(name, new EcgBackend.Blob(filename, type, content));
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
