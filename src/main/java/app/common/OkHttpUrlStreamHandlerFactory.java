/*
 * Maps the http and https protocols to OkHttp-backed stream handlers.
 */
package app.common;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import okhttp3.OkHttpClient;

public final class OkHttpUrlStreamHandlerFactory implements URLStreamHandlerFactory {

    /**
     * null to use the shared client from {@link HttpClientProvider}.
     */
    private final OkHttpClient client;

    public OkHttpUrlStreamHandlerFactory() {
        client = null;
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ("http".equals(protocol)) {
            return new HttpStreamHandler(client);
        }
        if ("https".equals(protocol)) {
            return new HttpsStreamHandler(client);
        }
        // Returning null lets java.net.URL fall back to its built-in handler for any other
        // protocol.
        return null;
    }

}
