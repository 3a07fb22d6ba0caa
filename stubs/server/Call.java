/*
 * Part of the backend stand-in (see BackendServer): one request as a handler sees it.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.nativelibrary.LibBili;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {
    /** A handler's answer that is not an envelope (media files, pages). */
    public static final class Raw {
        final String contentType;
        final byte[] bytes;
        final int status;

        public Raw(String contentType, byte[] bytes) {
            this(200, contentType, bytes);
        }

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final BackendServer server;
    public final String method;
    public final String path;
    /** The host the app meant (before the app's setting sent the request here). */
    public final String host;
    public final byte[] body;
    private final HttpExchange exchange;
    private final Map<String, String> params = new LinkedHashMap<>();
    /** The parameters of the part (query or form) that carries a sign, if one does. */
    private Map<String, String> signed;

    Call(BackendServer server, HttpExchange exchange, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        String original = exchange.getRequestHeaders().getFirst("X-Original-Host");
        this.host = original != null ? original : exchange.getRequestHeaders().getFirst("Host");
        this.body = body;
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        Map<String, String> part = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            part.putIfAbsent(key, value);
            params.putIfAbsent(key, value);
        }
        if (part.containsKey("sign")) {
            signed = part;
        }
    }

    /** False when a part carries a sign that is not the app's signature of that part. */
    boolean signatureValid() {
        if (signed == null) {
            return true;
        }
        Map<String, String> rest = new LinkedHashMap<>(signed);
        String sign = rest.remove("sign");
        return LibBili.signQuery(rest).sign.equals(sign);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query and form parameters together. */
    public Map<String, String> params() {
        return params;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    public long longParam(String name, long fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }

    /** A required parameter: its absence answers code -400. */
    public String require(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.ApiError(-400, "missing " + name);
        }
        return value;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A JSON body (or an empty object). */
    public JSONObject json() {
        return body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
    }

    /** The signed-in user of this request (by access_key), or 0. */
    public long mid() {
        return server.store().midOf(param("access_key"));
    }

    /** The signed-in user, or code -101 (not signed in). */
    public long requireMid() {
        long mid = mid();
        if (mid == 0) {
            throw new BackendServer.ApiError(-101, "账号未登录");
        }
        return mid;
    }

    /** A path or URL of this server for a relative media path of the data ("/media/v1.mp4"). */
    public String absolute(String pathOrUrl) {
        if (pathOrUrl == null || !pathOrUrl.startsWith("/")) {
            return pathOrUrl;
        }
        return server.url() + pathOrUrl;
    }
}
