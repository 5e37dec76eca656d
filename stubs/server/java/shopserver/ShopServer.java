// Stand-in for the shop's HTTP server (the app names it at 203.0.113.10:3303 and 203.0.113.1:3303 and reaches it
// at server_address), plus the image storage the app's OSS wrapper uploads to and WeChat's web sign-in, all on one
// JDK HttpServer on 127.0.0.1:<port>; every picture, file and page address it hands out is on that server.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Start with {@code main(port [, seed.json])} or, in tests, {@code ShopServer.start(port)} and
 * {@code stop()}. SMS codes are logged and readable through {@link #smsCode(String, int)}.
 */
public class ShopServer {

    public interface Handler { Object handle(Req r) throws Exception; }

    /** A refusal: answered as {code, msg} with HTTP 200. */
    public static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** Nulls are written: GoodsInfoActivity tells plain goods by "activityInfo": null. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public final Shop shop;
    final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 3303, args.length > 1 ? args[1] : seedPath());
    }

    public static ShopServer start(int port) throws Exception {
        return start(port, seedPath());
    }

    public static ShopServer start(int port, String seed) throws Exception {
        ShopServer s = new ShopServer(port, new Shop(new String(java.nio.file.Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8), "http://127.0.0.1:" + port));
        s.http.start();
        System.out.println("shop server on 127.0.0.1:" + port);
        return s;
    }

    static String seedPath() {
        return System.getProperty("shopserver.seed", "stubs/server/seed.json");
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for this phone and type (1 sign-up/login, 2 new phone, 3 password). */
    public String smsCode(String phone, int type) {
        return shop.smsCode(phone, type);
    }

    ShopServer(int port, Shop shop) throws IOException {
        this.shop = shop;
        shop.routes(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** One request: the parameters of query, form and JSON body merged, and the token header. */
    public static class Req {
        public final JsonObject p = new JsonObject();
        final String token;
        final Shop shop;

        Req(Shop shop, String token) { this.shop = shop; this.token = token; }

        public String s(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String need(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) throw new Fail(1, "缺少参数" + k);
            return v;
        }

        public int i(String k) { return (int) Double.parseDouble(need(k)); }

        /** An optional number: def when absent or not a number (the app may send "null"). */
        public int i(String k, int def) {
            try { return (int) Double.parseDouble(s(k)); } catch (RuntimeException e) { return def; }
        }

        public double d(String k) { return Double.parseDouble(need(k)); }

        /** The signed-in user; code 700 when the token is missing or unknown. */
        public JsonObject me() {
            JsonObject u = shop.userByToken(token);
            if (u == null) throw new Fail(700, "请先登录");
            return u;
        }

        public JsonObject meOrNull() { return shop.userByToken(token); }
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/api/")) {
                api(ex, method, path, query, body);
            } else if (path.startsWith("/sns/")) {
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson(shop.wechat(path, form(query))).getBytes(StandardCharsets.UTF_8));
                log(method, path, query, "200");
            } else if (method.equals("PUT")) {
                objects.put(path, body);
                ex.getResponseHeaders().add("ETag", "\"" + md5Hex(body).toUpperCase() + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                send(ex, 200, null, new byte[0]);
                log(method, path, null, "200 stored " + body.length + " bytes");
            } else {
                byte[] data = objects.get(path);
                // The content type is picked from the path's ending, and the Content-Type sent
                // with a PUT is not kept; OSS, unlike this stub, serves an object with the type it
                // was uploaded with.
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                if (data == null && path.startsWith("/img/")) data = png(path);
                if (data == null && path.startsWith("/files/")) data = ("stand-in file " + path + "\n").getBytes(StandardCharsets.UTF_8);
                send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
                log(method, path, null, data == null ? "404" : "200");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String method, String path, String query, byte[] body) throws Exception {
        Handler h = routes.get(method + " " + path.substring(5));
        if (h == null) {
            int status = routes.containsKey((method.equals("GET") ? "POST " : "GET ") + path.substring(5)) ? 405 : 404;
            send(ex, status, "text/plain", new byte[0]);
            log(method, path, query, String.valueOf(status));
            return;
        }
        Req r = new Req(shop, ex.getRequestHeaders().getFirst("token"));
        for (Map.Entry<String, String> e : form(query).entrySet()) r.p.addProperty(e.getKey(), e.getValue());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.startsWith("{") && ct.contains("json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) r.p.add(e.getKey(), e.getValue());
        } else {
            for (Map.Entry<String, String> e : form(text).entrySet()) r.p.addProperty(e.getKey(), e.getValue());
        }
        JsonObject out = new JsonObject();
        synchronized (shop) {
            try {
                Object data = h.handle(r);
                out.addProperty("code", 0);
                out.addProperty("msg", data instanceof Shop.Msg ? ((Shop.Msg) data).msg : "操作成功");
                out.add("data", GSON.toJsonTree(data instanceof Shop.Msg ? ((Shop.Msg) data).data : data));
            } catch (Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("msg", f.getMessage());
            }
        }
        out.addProperty("sysTime", System.currentTimeMillis());
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        log(method, path, query, "code " + out.get("code") + (out.get("code").getAsInt() == 0 ? "" : " " + out.get("msg").getAsString()));
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static void log(String method, String path, String query, String result) {
        System.out.println("[shop] " + method + " " + path + (query == null ? "" : "?" + query) + " -> " + result);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A small solid-colour PNG whose colour follows the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
