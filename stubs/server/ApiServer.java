// Part of the stand-in for the app's web API (stubs/server): the HTTP server on 127.0.0.1 that answers the app's calls.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small working replacement of the app's web API. Every call is a POST of form fields (or
 * multipart/form-data with files) to {@link #getBaseUrl()} + method path; the answer is
 * {"code":200,"data":...} or {"code":N,"message":"..."} as tasks/*WebServiceTask read it.
 * Uploaded files are served back by GET under /files/.
 * <p>
 * Routes live in area files (AccountRoutes, HomeRoutes, ...): each has a
 * {@code static void register(ApiServer s)} that calls {@link #route} for its paths, and is
 * called from the constructor. Each handler runs while holding the Store's lock.
 * Start it with {@link #start(int)} (0 = a free port) and point ApiUtils at it with the system
 * property "zenneren.api.baseUrl".
 */
public class ApiServer {

    /** Answers one request with the whole JSON body (see {@link #ok}, {@link #fail}). */
    @FunctionalInterface
    public interface Handler {
        JSONObject handle(Req req) throws Exception;
    }

    /** Thrown by a handler to answer {"code":code,"message":message}. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Path of ApiConstants.BASE_URL ("https://api.example/app/index.php/ws/v1/"). */
    public static final String BASE_PATH = "/app/index.php/ws/v1/";

    private final HttpServer http;
    private final Store store;
    private final String root;
    private final Map<String, Handler> routes = new HashMap<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(root + "/files/");
        store.loadSeed(readSeed());

        // Each area registers its paths here.
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        ContentRoutes.register(this);
        BusinessRoutes.register(this);
        FriendRoutes.register(this);
        EventRoutes.register(this);
        OwnerRoutes.register(this);

        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("API server could not start on port " + port, e);
        }
    }

    /** e.g. "http://127.0.0.1:41234/app/index.php/ws/v1/" */
    public String getBaseUrl() {
        return root + BASE_PATH;
    }

    /** e.g. "http://127.0.0.1:41234/files/" */
    public String getFilesUrl() {
        return store.getFilesUrl();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Test helper: makes an email account and returns its user id. */
    public long addUser(String name, String email, String password) {
        return store.addUser(name, email, password).optLong("id");
    }

    /**
     * Adds a route. A path relative to the base URL ("user/login") answers under it; a path
     * starting with "/" answers at that absolute path (for calls to other hosts that a proxy
     * setting sends here).
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---------------------------------------------------------------- answers

    public static JSONObject ok(Object data) {
        JSONObject jo = new JSONObject();
        Store.put(jo, "code", 200);
        Store.put(jo, "data", data);
        return jo;
    }

    /** A 200 answer with both data and a message (what CallSimpleWebServiceTask shows). */
    public static JSONObject ok(Object data, String message) {
        return Store.put(ok(data), "message", message);
    }

    /** A 200 answer with only a message (what CallSimpleWebServiceTask hands on). */
    public static JSONObject message(String message) {
        return fail(200, message);
    }

    public static JSONObject fail(int code, String message) {
        JSONObject jo = new JSONObject();
        Store.put(jo, "code", code);
        Store.put(jo, "message", message);
        return jo;
    }

    /**
     * One page of a list by the request's Offset/Limit: {"records":[...],"offset":next offset,
     * "is_last":0/1}, the shape the app's paged lists read.
     */
    public static JSONObject page(List<JSONObject> items, Req req) {
        List<JSONObject> shown = req.page(items, req.offset());
        int end = Math.min(req.offset(), items.size()) + shown.size();
        JSONObject jo = new JSONObject();
        Store.put(jo, "records", new JSONArray(shown));
        Store.put(jo, "offset", end);
        Store.put(jo, "is_last", end >= items.size() ? 1 : 0);
        return jo;
    }

    /** One page of rows by Offset/Limit as {"data":[...]}, the shape ArticleCommentRecord reads. */
    public static JSONObject dataPage(List<JSONObject> items, Req req) {
        JSONObject jo = new JSONObject();
        Store.put(jo, "data", new JSONArray(req.page(items, req.offset())));
        return jo;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] body = Store.readAll(ex.getRequestBody());
            if (path.startsWith("/files/") && ex.getRequestMethod().equalsIgnoreCase("GET")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Req.Upload> files = new LinkedHashMap<>();
            parseUrlEncoded(uri.getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type, params, files);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
            String key = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path;
            JSONObject answer = answer(new Req(store, key, params, files));
            send(ex, 200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    fail(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the route of a request; unknown paths answer 404. */
    JSONObject answer(Req req) {
        Handler h = routes.get(req.path);
        if (h == null) {
            // "event/lists " is sent with its trailing space; either form finds the route.
            h = routes.get(req.path.trim());
        }
        if (h == null) {
            return fail(404, "Unknown method: " + req.path);
        }
        try {
            synchronized (store) {
                JSONObject answer = h.handle(req);
                return answer != null ? answer : fail(500, "No answer");
            }
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return fail(500, String.valueOf(e.getMessage()));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = store.file(name);
        String type = store.fileType(name);
        if (bytes == null && name.startsWith("seed/")) {
            // Seed pictures are plain placeholders: one solid colour per name.
            bytes = placeholder(name);
            type = "image/png";
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", ("No file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static byte[] placeholder(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65535f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.75f);
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       Map<String, Req.Upload> files) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = headEnd + 4;
            int end = indexOf(body, next, start);
            if (end < 0) {
                end = body.length;
            }
            byte[] content = java.util.Arrays.copyOfRange(body, start, end);
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    if (content.length > 0) {
                        files.put(name, new Req.Upload(fileName, type, content));
                    }
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end < body.length ? end + 2 : -1;
        }
    }

    private static String headerParam(String line, String param) {
        for (String part : line.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- seed

    /** Reads stubs/server/seed.json under the working directory (the project folder). */
    private static JSONObject readSeed() throws IOException {
        try {
            return new JSONObject(Files.readString(new File("stubs/server/seed.json").toPath()));
        } catch (org.json.JSONException e) {
            throw new IOException("seed.json could not be read", e);
        }
    }
}
