/*
 * Stand-in for the app's backend (every API host of the app is a placeholder): a small HTTP server
 * on the JDK's com.sun.net.httpserver that answers the app's endpoints with its envelope
 * {code, message, ttl, data}, keeping its state in memory (Store), seeded from data.json beside
 * this file.
 *
 * Start: BackendServer.startForApp() starts it on a free port and sets the system property
 * qing.backend (com.bilibili.api.BackendHost.PROPERTY) so every request of the app goes to it;
 * `java ... server.BackendServer [port]` runs it on its own.
 *
 * Endpoints: each part keeps its handlers in its own file server/<Part>Handlers.java, a class with
 * `static void register(BackendServer server)` that calls server.get/post/any(path, handler); the
 * part names in PARTS are looked up when the server starts, so a part only adds its file.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** The system property the app reads (com.bilibili.api.BackendHost.PROPERTY). */
    public static final String APP_PROPERTY = "qing.backend";
    /** The system property naming another seed file than stubs/server/data.json. */
    public static final String DATA_PROPERTY = "qing.backend.data";
    /** The parts whose server.<Part>Handlers class, when present, registers its endpoints. */
    public static final String[] PARTS = {"Http", "Start", "Libraries", "PlayerFeed", "Comments",
            "SearchWebShare", "AccountSpace", "AccountSettings", "Creator", "CreatorClip", "Media"};

    /** One endpoint: returns the payload of a code-0 answer, or throws ApiError. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer with a non-zero code (HTTP 200, as the app's backend does). */
    public static final class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts on the given port (0: a free one) with the seed data, every part's handlers registered. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port, Store.load(seedFile()));
        for (String part : PARTS) {
            server.registerPart(part);
        }
        server.http.start();
        return server;
    }

    /** Starts on a free port and points the app at it (sets qing.backend). */
    public static BackendServer startForApp() throws IOException {
        BackendServer server = start(0);
        System.setProperty(APP_PROPERTY, server.url());
        return server;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + server.url() + " (run the app with -D" + APP_PROPERTY + "=" + server.url() + ")");
        Thread.currentThread().join();
    }

    private static File seedFile() {
        String path = System.getProperty(DATA_PROPERTY);
        if (path != null) {
            return new File(path);
        }
        File file = new File("stubs/server/data.json");
        return file.exists() ? file : new File(System.getProperty("user.dir"), "stubs/server/data.json");
    }

    private void registerPart(String part) {
        Class<?> cls;
        try {
            cls = Class.forName("server." + part + "Handlers");
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            Method register = cls.getDeclaredMethod("register", BackendServer.class);
            register.setAccessible(true);
            register.invoke(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register " + cls.getName(), e);
        }
    }

    public void get(String path, Handler handler) {
        routes.put("GET " + path, handler);
    }

    public void post(String path, Handler handler) {
        routes.put("POST " + path, handler);
    }

    /** Any method. */
    public void any(String path, Handler handler) {
        routes.put("* " + path, handler);
    }

    public Store store() {
        return store;
    }

    /** For example http://127.0.0.1:41234 */
    public String url() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private Handler route(String method, String path) {
        Handler handler = routes.get(method + " " + path);
        if (handler == null) {
            handler = routes.get("* " + path);
        }
        while (handler == null && path.lastIndexOf('/') > 0) {
            // a registered "/media/" (ending with a slash) answers everything below it
            path = path.substring(0, path.lastIndexOf('/'));
            handler = routes.get("* " + path + "/");
            if (handler == null) {
                handler = routes.get(method + " " + path + "/");
            }
        }
        return handler;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = route(exchange.getRequestMethod(), path);
            Call call = new Call(this, exchange, readAll(exchange.getRequestBody()));
            if (handler == null) {
                send(exchange, 404, envelope(-404, "no such endpoint: " + path, null));
                return;
            }
            if (!call.signatureValid()) {
                send(exchange, 200, envelope(-3, "API校验密匙错误", null));
                return;
            }
            Object data;
            try {
                data = handler.handle(call);
            } catch (ApiError e) {
                send(exchange, 200, envelope(e.code, e.getMessage(), null));
                return;
            }
            if (data instanceof Call.Raw) {
                Call.Raw raw = (Call.Raw) data;
                exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                exchange.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(raw.bytes);
                }
                return;
            }
            send(exchange, 200, envelope(0, "0", data));
        } catch (Exception e) {
            send(exchange, 500, envelope(-500, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    static String envelope(int code, String message, Object data) {
        JSONObject body = new JSONObject(true);
        body.put("code", code);
        body.put("message", message);
        body.put("ttl", 1);
        if (data != null) {
            body.put("data", data);
        }
        return JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
