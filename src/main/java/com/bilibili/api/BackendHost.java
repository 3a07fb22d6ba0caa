package com.bilibili.api;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one setting that points every host the app calls at the backend stand-in: the system
 * property {@value #PROPERTY}, a base URL such as http://127.0.0.1:8080. When it is set, every
 * request of the app's HTTP clients goes to that scheme, host and port with its own path and
 * query, and carries its original host in the header {@value #HEADER}. When it is not set, the
 * code's own hosts stand.
 */
public final class BackendHost {
    public static final String PROPERTY = "qing.backend";
    public static final String HEADER = "X-Original-Host";

    public static final Interceptor INTERCEPTOR = chain -> {
        Request request = chain.request();
        HttpUrl url = rewrite(request.url());
        if (url == request.url()) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().url(url).header(HEADER, request.url().host()).build());
    };

    private BackendHost() {
    }

    /** The stand-in's base URL, or null when the code's own hosts stand. */
    public static HttpUrl base() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : HttpUrl.get(value);
    }

    public static HttpUrl rewrite(HttpUrl url) {
        HttpUrl base = base();
        if (base == null || (base.host().equals(url.host()) && base.port() == url.port())) {
            return url;
        }
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /** The same for a URL string (links the app opens itself); unparseable text stays as it is. */
    public static String rewrite(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : rewrite(parsed).toString();
    }
}
