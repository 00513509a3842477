// Stands in for the app's backend (every placeholder host, all under /api/v3/) and for the few
// api.twitter.com calls twitter4j makes: one in-process server on 127.0.0.1, HTTPS on 443 (key
// store target/keystore.p12) and HTTP on 80, routing by path only. Every answer is computed from
// what Store holds, which starts from the seed file stubs/server/seed.json.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both listeners through one handler, which parses a Req and routes it under the Store lock
 * to the Twitter, Users or News handler. The Answer then becomes the response: 404 for a null
 * answer, and 500 with the exception text for any thrown error. Static helpers build JSON objects,
 * pages, timestamps and images for those handlers.
 */
public final class StubServer {
    static final String API = "/api/v3/";
    static final String IMAGES = "https://news-api.example/api/v3/images/";
    static final String PHOTOS = "https://news-api.example/api/v3/photos/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static StubServer running;

    /** What the server stores; tests may read and change it (lock on it while the app runs). */
    public final Store store;
    private final HttpServer http;
    private final HttpsServer https;

    /** Starts the server once per JVM and returns it; later calls return the same instance. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running = null;
        }
    }

    private StubServer() throws Exception {
        store = new Store();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/keystore.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https.createContext("/", this::handle);
        http.createContext("/", this::handle);
        https.start();
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Req r = new Req(ex);
            synchronized (store) {
                a = route(r);
            }
            if (a == null) a = Answer.error(404, "no such endpoint: " + ex.getRequestMethod() + " " + r.path);
        } catch (Exception e) {
            e.printStackTrace();
            a = Answer.error(500, e.toString());
        }
        if (a.location != null) ex.getResponseHeaders().set("Location", a.location);
        ex.getResponseHeaders().set("Content-Type", a.type);
        // A length of -1 tells HttpExchange there is no body, whereas 0 would mean chunked
        // transfer.
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        ex.getResponseBody().write(a.body);
        ex.close();
    }

    private Answer route(Req r) throws Exception {
        if (r.path.startsWith("/oauth/") || r.path.startsWith("/1.1/")) return Twitter.handle(store, r);
        if (!r.path.startsWith(API)) return null;
        if (r.seg[0].equals("users") || r.seg[0].equals("devices")) return Users.handle(store, r);
        return News.handle(store, r);
    }

    /** One request: path segments after /api/v3/, query + form/multipart fields, uploaded files. */
    static final class Req {
        final String method, path;
        final String[] seg;
        final Headers headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            seg = (path.startsWith(API) ? path.substring(API.length()) : path).split("/");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                // This takes the boundary out of the header, with or without quotes. For example,
                // "multipart/form-data; boundary=xyz" gives xyz.
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        boolean is(String m) {
            return method.equals(m);
        }

        String param(String k) {
            return params.get(k);
        }

        int intParam(String k, int def) {
            try {
                return Integer.parseInt(params.get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int segInt(int i) {
            try {
                return Integer.parseInt(seg[i]);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            // The first boundary has no leading CRLF, so it is searched without those two bytes.
            // After each part, at = end + 2 skips the CRLF, so at always points at the dashes of a
            // boundary.
            int at = indexOf(b, Arrays.copyOfRange(next, 2, next.length), 0);
            Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
            while (at >= 0) {
                int start = at + next.length - 2;
                int headEnd = indexOf(b, blank, start);
                if (headEnd < 0) break;
                int end = indexOf(b, next, headEnd + 4);
                if (end < 0) break;
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(b, headEnd + 4, end);
                Matcher m = name.matcher(head);
                if (m.find()) {
                    if (head.contains("filename=")) files.put(m.group(1), data);
                    else params.put(m.group(1), new String(data, StandardCharsets.UTF_8));
                }
                at = end + 2;
            }
        }

        private static int indexOf(byte[] b, byte[] what, int from) {
            outer:
            for (int i = from; i <= b.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** One answer: status, content type, body and an optional redirect target. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, JSONObject o) {
            return new Answer(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer ok(Object... keyValues) throws JSONException {
            return json(200, obj(keyValues));
        }

        static Answer error(int status, String message) {
            try {
                return json(status, obj("status", status, "error", message));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        static Answer text(int status, String type, String text) {
            return new Answer(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A JSON object from key, value pairs; a Java null becomes JSON null. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    /** The offset/limit window of a list (no limit given: the rest of the list). */
    static <T> List<T> page(List<T> all, Req r) {
        // offset is clamped to 0..size, and a negative limit counts as 0. For example, 10 rows
        // with offset 8 and limit 5 give rows 8 and 9.
        int from = Math.min(Math.max(r.intParam("offset", 0), 0), all.size());
        int limit = r.intParam("limit", all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(limit, 0))));
    }

    static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) a.put(o);
        return a;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A small solid PNG whose colour comes from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xffffff;
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
