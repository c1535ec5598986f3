/* Stand-in for the app's API server (which can't be had here): answers every ApiService endpoint on
 * loopback in the JSON envelope BaseResponse reads ({is_success, data, error_message: {field: [msg]}}),
 * keeping its state in a Store; uploads are kept in the Store and served back over HTTP.
 * Run on its own: java apiserver.ApiServer [port] (prints its base URL). */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer implements HttpHandler {
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ApiServer(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
        store.setBase("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts on 127.0.0.1 at the port (0 = any free port). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, new Store());
    }

    /** Starts with a kept state, e.g. a stopped server's again on its port (the server coming back). */
    public static ApiServer start(int port, Store store) throws IOException {
        return new ApiServer(port, store);
    }

    /** e.g. http://127.0.0.1:41234/ (the value for the cmhb.api.url property). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        final ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println(server.baseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/") || path.startsWith("/avatar/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> params = new HashMap<>();
            List<Map.Entry<String, byte[]>> files = new ArrayList<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object data;
            try {
                data = route(path, ex.getRequestHeaders().getFirst("LM-Token"), params, files);
            } catch (Store.Fail f) {
                Map<String, List<String>> errors = new HashMap<>();
                errors.put(f.field, Collections.singletonList(f.getMessage()));
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(Store.obj("is_success", false, "error_message", errors)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (data == NOT_FOUND) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(Store.obj("is_success", true, "data", data)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static final Object NOT_FOUND = new Object();
    private static final String[] ID_ROUTES = {"/packet/get_brief/", "/packet/open/", "/packet/detail/",
            "/self_packet/detail/", "/packet/comment_list/"};

    private Object route(String path, String token, Map<String, String> q, List<Map.Entry<String, byte[]>> files) {
        switch (path) {
            case "/sign_in2":
                return store.signIn(q.get("code"));
            case "/setting":
                return store.setting();
            case "/app/get_update_url":
                return store.checkUpdate(q.get("appVersion"));
        }
        String key = path, id = null;
        for (String prefix : ID_ROUTES) {
            if (path.startsWith(prefix)) {
                key = prefix;
                id = path.substring(prefix.length());
            }
        }
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        Store.User u = store.auth(token);
        switch (key) {
            case "/get_user_info":
                return store.userInfo(u);
            case "/user/available_packet":
                return store.available(u, q.get("lat"), q.get("lng"));
            case "/packet/get_brief/":
                return store.brief(u, id);
            case "/packet/open/":
                return store.open(u, id, q.get("password"));
            case "/packet/send_packet":
                return store.send(u, q);
            case "/user_packet/get_receive_history":
                return store.receiveList(u, page);
            case "/user_packet/get_send_list":
                return store.sendList(u, page);
            case "/packet/detail/":
                return store.historyDetail(u, id);
            case "/self_packet/detail/":
                return store.selfDetail(u, id);
            case "/packet/like":
                return store.like(u, q.get("packet_id"), true);
            case "/packet/unlike":
                return store.like(u, q.get("packet_id"), false);
            case "/packet/comment_list/":
                return store.comments(id, page);
            case "/packet/add_comment":
                return store.addComment(u, q.get("packet_id"), q.get("content"));
            case "/user/report":
                return store.report(u, q.get("packet_id"), q.get("reason"));
            case "/user/add_black_list":
                return store.addBlack(u, q.get("black_user_id"));
            case "/user/del_black_list":
                return store.removeBlack(u, q.get("black_user_id"));
            case "/user/black_list":
                return store.blackList(u, page);
            case "/message/list":
                return store.messages(u, page);
            case "/invited/qrcode":
                return store.shareQrCode(u);
            case "/wallet/info":
                return store.wallet(u);
            case "/stock/trend":
                return store.trend();
            case "/withdraw/do":
                return store.withdraw(u, q.get("stock"));
            case "/record/money_change_list":
                return store.records(u, 0, page);
            case "/record/receive_stock_list":
                return store.records(u, 1, page);
            case "/stock/trend2":
                return store.records(u, 2, page);
            case "/record/send_list":
                return store.records(u, 3, page);
            case "/deposit/list":
                return store.records(u, 4, page);
            case "/user/upload":
                return upload(files);
            default:
                return NOT_FOUND;
        }
    }

    /** files: original name to bytes; keeps each under a new name and answers {filename: [names]}. */
    private Object upload(List<Map.Entry<String, byte[]>> files) {
        if (files.isEmpty()) {
            throw new Store.Fail("file", "请选择文件");
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : files) {
            int dot = f.getKey().lastIndexOf('.');
            String ext = dot < 0 ? "" : f.getKey().substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
            names.add(store.addUpload(ext, f.getValue()));
        }
        return Store.obj("filename", names);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] upload = store.upload(name);
        if (path.startsWith("/avatar/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name.hashCode() | 0x808080));
        } else if (upload != null) {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, upload);
        } else {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Fields go into params; each file part is listed as its filename to its bytes. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, List<Map.Entry<String, byte[]>> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 2 > body.length || body[start] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name"), filename = attribute(headers, "filename");
            if (filename != null) {
                files.add(new AbstractMap.SimpleEntry<>(filename, Arrays.copyOfRange(body, headersEnd + 4, end)));
            } else if (name != null) {
                params.put(name, new String(body, headersEnd + 4, end - headersEnd - 4, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        return i < 0 ? null : headers.substring(i + key.length() + 4, headers.indexOf('"', i + key.length() + 4));
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            int j = 0;
            while (j < needle.length && data[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour (the generated avatar of a user without a head icon). */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
