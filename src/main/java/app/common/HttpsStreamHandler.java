/*
 * Handler for https URLs that opens OkHttpsURLConnection objects on the handler's client, or on a
 * derived client bound to the requested proxy.
 */
package app.common;

import com.bilibili.lib.okhttp.huc.OkHttpsURLConnection;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.OkHttpClient;

final class HttpsStreamHandler extends OkHttpStreamHandler {

    HttpsStreamHandler(OkHttpClient client) {
        super(client);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new OkHttpsURLConnection(url, getClient());
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        // The proxy goes on a derived client, so the shared client's proxy setting is not changed.
        OkHttpClient client = getClient().newBuilder()
                .proxy(proxy)
                .build();
        return new OkHttpsURLConnection(url, client);
    }

    @Override
    protected int getDefaultPort() {
        // Port used when an https URL names none.
        return 443;
    }

}
