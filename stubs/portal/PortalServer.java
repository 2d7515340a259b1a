/*
 * Stands in for the game portal server (api.sample-games.example): the version check, the update
 * files, the WeChat code -> token exchange and the device-info, installed-apps and CPS reports.
 * The app reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so requests carry
 * absolute URIs and only the path is looked at.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class PortalServer {

    private static final String FILES_URL = "http://api.sample-games.example/files/";

    private final HttpServer server;
    private final String latestVersion;
    private final File filesDir;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private PortalServer(HttpServer server, String latestVersion, File filesDir) {
        this.server = server;
        this.latestVersion = latestVersion;
        this.filesDir = filesDir;
    }

    public static PortalServer start(int port, String latestVersion, File filesDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PortalServer portal = new PortalServer(server, latestVersion, filesDir);
        server.createContext("/", portal::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return portal;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (!method.equals("POST")) {
                send(ex, 405, "{\"code\":405,\"msg\":\"method not allowed\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            switch (path) {
                case "/mc/checkVersion":
                    checkVersion(ex, form);
                    break;
                case "/weixin/callback":
                    weixinToken(ex, form);
                    break;
                case "/report/deviceInfo":
                    report(ex, path, body, form, "info");
                    break;
                case "/report/installedApps":
                    report(ex, path, body, form, "list", "info");
                    break;
                case "/log/promotoStepLog":
                case "/log/promotoExposeSplashLog":
                case "/log/promotoReportStepLog":
                    report(ex, path, body, form, "step", "sign");
                    break;
                default:
                    send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            }
        } finally {
            ex.close();
        }
    }

    private void checkVersion(HttpExchange ex, Map<String, String> form) throws IOException {
        String version = form.get("applicationversion");
        if (version == null) {
            send(ex, 400, "{\"code\":400,\"message\":\"applicationversion missing\",\"data\":{}}");
            return;
        }
        String data;
        if (!version.equals(latestVersion)) {
            String apk = firstApk();
            data = "{\"is_new\":1,\"is_force\":1,\"game_version\":\"" + latestVersion + "\",\"update_url\":\""
                    + (apk == null ? "" : FILES_URL + apk) + "\",\"update_desc\":\"version " + latestVersion + "\"}";
        } else {
            data = "{\"is_new\":0,\"is_force\":0,\"game_version\":\"" + latestVersion + "\",\"update_url\":\"\"}";
        }
        send(ex, 200, "{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}");
    }

    private String firstApk() {
        String[] names = filesDir == null ? null : filesDir.list((dir, name) -> name.endsWith(".apk"));
        if (names == null || names.length == 0) {
            return null;
        }
        Arrays.sort(names);
        return names[0];
    }

    private void weixinToken(HttpExchange ex, Map<String, String> form) throws IOException {
        String code = form.get("code");
        if (code == null || code.isEmpty()) {
            send(ex, 400, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
            return;
        }
        String appid = form.getOrDefault("appid", "");
        send(ex, 200, "{\"access_token\":\"" + hash("token:" + code) + "\",\"expires_in\":\"7200\""
                + ",\"refresh_token\":\"" + hash("refresh:" + code) + "\",\"openid\":\"o" + hash("openid:" + appid + code).substring(0, 27)
                + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"u" + hash("unionid:" + code).substring(0, 27) + "\"}");
    }

    private void report(HttpExchange ex, String path, String body, Map<String, String> form, String... required)
            throws IOException {
        for (String field : required) {
            if (!form.containsKey(field)) {
                send(ex, 400, "{\"code\":400,\"msg\":\"" + field + " missing\"}");
                return;
            }
        }
        reports.add(path + " " + body);
        send(ex, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.contains("/") || !file.isFile()) {
            send(ex, 404, "not found");
            return;
        }
        long size = file.length();
        String etag = "\"" + Long.toHexString(size) + "-" + Long.toHexString(file.lastModified()) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !ifMatch.equals("*") && !ifMatch.equals(etag)) {
            send(ex, 412, "");
            return;
        }
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        String ifRange = ex.getRequestHeaders().getFirst("If-Range");
        if (range != null && range.matches("bytes=\\d+-") && (ifRange == null || ifRange.equals(etag))) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
            if (start >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
        }
        long length = size - start;
        ex.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(start);
            in.transferTo(out);
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (body.startsWith("{")) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
        return form;
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
