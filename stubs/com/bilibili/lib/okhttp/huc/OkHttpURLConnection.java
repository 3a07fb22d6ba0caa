/*
 * Stand-in for the HttpURLConnection on OkHttp of the app's OkHttp fork (okhttp's own huc module
 * was dropped in OkHttp 3.14 and can't be had): runs the connection's request through the given
 * client, so URL.openConnection goes through the app's client and its interceptors.
 */
package com.bilibili.lib.okhttp.huc;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class OkHttpURLConnection extends HttpURLConnection {
    private final OkHttpClient client;
    private ByteArrayOutputStream requestBody;
    private Response response;

    public OkHttpURLConnection(URL url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    @Override
    public void connect() throws IOException {
        if (response != null) {
            return;
        }
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
            for (String value : header.getValue()) {
                builder.addHeader(header.getKey(), value);
            }
        }
        RequestBody body = null;
        if (requestBody != null || HttpMethod.requiresRequestBody(method)) {
            String type = getRequestProperty("Content-Type");
            body = RequestBody.create(type == null ? null : MediaType.parse(type),
                    requestBody == null ? new byte[0] : requestBody.toByteArray());
        }
        builder.method(requestBody != null && "GET".equals(method) ? "POST" : method, body);
        OkHttpClient call = client.newBuilder()
                .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .followRedirects(getInstanceFollowRedirects())
                .build();
        response = call.newCall(builder.build()).execute();
        connected = true;
    }

    /**
     * Unlike the JDK's HttpURLConnection, this stub hands out the body stream without checking
     * doOutput, so no ProtocolException is thrown when setDoOutput(true) was not called.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        if (response != null) {
            throw new IOException("already connected");
        }
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }
        return requestBody;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        if (response.code() >= 400) {
            throw new FileNotFoundException(url.toString());
        }
        return response.body().byteStream();
    }

    @Override
    public InputStream getErrorStream() {
        return response != null && response.code() >= 400 ? response.body().byteStream() : null;
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return response.code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        connect();
        return response.message();
    }

    private Headers headers() {
        try {
            connect();
            return response.headers();
        } catch (IOException e) {
            return Headers.of();
        }
    }

    @Override
    public String getHeaderField(String name) {
        return headers().get(name);
    }

    /**
     * Index 0 here is the first response header, unlike the JDK's HttpURLConnection, where key 0
     * is null and field 0 is the status line.
     */
    @Override
    public String getHeaderFieldKey(int n) {
        Headers headers = headers();
        return n < headers.size() ? headers.name(n) : null;
    }

    @Override
    public String getHeaderField(int n) {
        Headers headers = headers();
        return n < headers.size() ? headers.value(n) : null;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return headers().toMultimap();
    }

    @Override
    public void disconnect() {
        if (response != null) {
            response.close();
        }
    }

    @Override
    public boolean usingProxy() {
        return client.proxy() != null;
    }
}
