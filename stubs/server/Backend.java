// Stand-in for the app's backend (the "Assassin" server behind HttpUrl, which cannot be had): a small
// HTTP server on 127.0.0.1 that computes every reply from the request and an in-memory store seeded
// from stubs/server/seed.json. It speaks the app's three wire forms (NetWork form/query requests,
// GetDataImpl's Encrypt + gzip bodies and replies, API's multipart requests) and serves files under /files/.
package server;

import com.bellebex.aide.util.Encrypt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Backend {

    /** One endpoint: computes the reply (a JsonElement, or a String sent as it is) from the request. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /**
     * The areas: each class registers its endpoints in its own static register(Backend). Another area adds one
     * line here.
     */
    private void registerAreas() {
        AccountApi.register(this);
        HomeApi.register(this);
        HomePagesApi.register(this);
        GameApi.register(this);
        UserApi.register(this);
        MessageApi.register(this);
        ReportApi.register(this);
        PostApi.register(this);
        VideoApi.register(this);
        DealApi.register(this);
        PayApi.register(this);
    }

    public static final String PATH_PREFIX = "/Assassin/";
    private static final String SEED = "stubs/server/seed.json";
    /** The port of the first start in this JVM, tried again by later starts so the app's HttpUrl stays right. */
    private static int lastPort = 0;

    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private Store store;
    private String baseUrl;

    private Backend() {
    }

    /** Starts a fresh stand-in on 127.0.0.1 (a free port) and sets the system property "aide.server" to its base. */
    public static Backend start() {
        Backend b = new Backend();
        try {
            b.http = bind(lastPort);
        } catch (IOException e) {
            throw new IllegalStateException("server: cannot listen", e);
        }
        int port = b.http.getAddress().getPort();
        lastPort = port;
        String root = "http://127.0.0.1:" + port + "/";
        b.baseUrl = root + PATH_PREFIX.substring(1);
        b.store = new Store(readSeed(), root);
        b.registerAreas();
        b.http.createContext("/", b::serve);
        b.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server");
            t.setDaemon(true);
            return t;
        });
        b.http.setExecutor(b.pool);
        b.http.start();
        System.setProperty("aide.server", b.baseUrl);
        return b;
    }

    private static HttpServer bind(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        if (port != 0) {
            try {
                return HttpServer.create(new InetSocketAddress(local, port), 0);
            } catch (BindException e) {
                // taken: fall back to a free port
            }
        }
        return HttpServer.create(new InetSocketAddress(local, 0), 0);
    }

    /** "http://127.0.0.1:PORT/Assassin/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** The store behind this server (for areas and for tests that look at what the app sent). */
    public Store store() {
        return store;
    }

    /** The last SMS code "sent" to phone for type (the user/yzm type: "4" register, "5" reset, "1" bind, "7" unbind). */
    public String lastCode(String phone, String type) {
        synchronized (store) {
            return store.lastCode(phone, type);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("server: listening at " + b.baseUrl());
        Thread.currentThread().join();
    }

    /** Registers handler for path (e.g. "user2/login"); case, spaces and doubled slashes do not matter. */
    public void on(String path, Handler handler) {
        handlers.put(key(path), handler);
    }

    /** The handler registered for path, or null. */
    public Handler handler(String path) {
        return handlers.get(key(path));
    }

    private static String key(String path) {
        return path.replace(" ", "").replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase();
    }

    // ---- reply helpers ------------------------------------------------------------------------

    /** {"a":"1","b":b,"c":c}; c is left out when null. */
    public static JsonObject ok(String b, JsonElement c) {
        JsonObject o = new JsonObject();
        o.addProperty("a", "1");
        o.addProperty("b", b);
        if (c != null) o.add("c", c);
        return o;
    }

    /** {"a":"1","b":b,"c":c} with a text payload. */
    public static JsonObject ok(String b, String c) {
        JsonObject o = ok(b, (JsonElement) null);
        if (c != null) o.addProperty("c", c);
        return o;
    }

    /** {"a":"0","b":b}: a refusal with its message. */
    public static JsonObject fail(String b) {
        JsonObject o = new JsonObject();
        o.addProperty("a", "0");
        o.addProperty("b", b);
        return o;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if ("PUT".equals(ex.getRequestMethod()) && !path.startsWith(PATH_PREFIX)) {
                // the OSS SDK's PutObject: PUT /<bucket>/<key> with the file's bytes
                byte[] bytes = readAll(ex.getRequestBody());
                synchronized (store) {
                    VideoApi.ossPut(store, path, ex.getRequestHeaders().getFirst("Content-Type"), bytes);
                }
                ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(bytes)) + "\"");
                send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            if (!path.startsWith(PATH_PREFIX)) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String endpoint = path.substring(PATH_PREFIX.length());
            Request req = new Request(key(endpoint), ex.getRequestMethod(), store);
            readParams(ex, req);
            Handler h = handlers.get(req.path);
            if (h == null) {
                System.err.println("[server] no handler for " + endpoint + " " + req.params);
                reply(ex, req, 404, fail("未知接口 " + endpoint));
                return;
            }
            Object out;
            synchronized (store) {
                out = h.handle(req);
            }
            reply(ex, req, 200, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void readParams(HttpExchange ex, Request req) throws IOException {
        req.putQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            int i = type.indexOf("boundary=");
            String boundary = type.substring(i + "boundary=".length()).replace("\"", "");
            int semi = boundary.indexOf(';');
            req.putMultipart(body, semi < 0 ? boundary : boundary.substring(0, semi));
        } else if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            // GetDataImpl.doRequest: gzip of Encrypt.encode(json)
            String text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
            req.encrypted = true;
            req.putJson(JsonParser.parseString(Encrypt.decode(text)).getAsJsonObject());
        } else {
            // a form body (OkHttp FormBody, or GetDataImpl.doRequest2's UrlEncodedFormEntity)
            req.putQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange ex, Request req, int status, Object out) throws IOException {
        String text = out instanceof JsonElement ? out.toString() : String.valueOf(out);
        if (req.encrypted && !req.plainReply) {
            // read back by GetDataImpl.unzip: gunzip, then Encrypt.decode
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(Encrypt.encode(text).getBytes(StandardCharsets.UTF_8));
            }
            send(ex, status, "application/octet-stream", bytes.toByteArray());
        } else {
            boolean html = out instanceof String && text.startsWith("<");
            send(ex, status, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        String type;
        synchronized (store) {
            bytes = store.fileBytes(name);
            type = store.fileType(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- seed ---------------------------------------------------------------------------------

    private static String readSeed() {
        try {
            File f = new File(SEED);
            if (!f.isFile()) {
                // not started from the project root: look upwards from where this class was loaded
                try {
                    File dir = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                    while (dir != null && !new File(dir, SEED).isFile()) dir = dir.getParentFile();
                    if (dir != null) f = new File(dir, SEED);
                } catch (Exception e) {
                    // no code location: try the class path below
                }
            }
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            try (InputStream in = Backend.class.getResourceAsStream("/server/seed.json")) {
                if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("server: cannot read " + SEED, e);
        }
        throw new IllegalStateException("server: " + SEED + " not found (run from the project root)");
    }
}
