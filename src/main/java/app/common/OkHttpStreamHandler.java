/*
 * Base for URL handlers holding an optional OkHttpClient; when none is given, each getClient call
 * builds one through HttpClientProvider.
 */
package app.common;

import java.net.URLStreamHandler;

import okhttp3.OkHttpClient;

abstract class OkHttpStreamHandler extends URLStreamHandler {

    private final OkHttpClient client;

    OkHttpStreamHandler(OkHttpClient client) {
        this.client = client;
    }

    OkHttpClient getClient() {
        return client == null ? HttpClientProvider.getClient() : client;
    }

}
