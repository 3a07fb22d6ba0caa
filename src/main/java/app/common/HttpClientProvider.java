/*
 * Holds one process-wide OkHttpClient.Builder, preloaded with BackendHost.INTERCEPTOR, that
 * callers configure through chained setters. Each getClient or buildClient call builds a fresh
 * client from it, so settings apply only to clients built afterwards. getBuilder hands out a
 * builder copied from such a client, so its changes stay local.
 */
package app.common;

import com.bilibili.api.BackendHost;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class HttpClientProvider {
    /**
     * Created lazily by ensureBuilder; volatile so the double-checked null test sees a fully
     * assigned builder.
     */
    private volatile OkHttpClient.Builder builder;

    /**
     * Created lazily in getInstance with the same double-checked locking on the class object.
     */
    private volatile static HttpClientProvider instance;

    public static HttpClientProvider getInstance() {
        if (instance == null)
            synchronized (HttpClientProvider.class) {
                if (instance == null)
                    instance = new HttpClientProvider();
            }
        return instance;
    }

    private HttpClientProvider() {
    }

    public static OkHttpClient.Builder getBuilder() {
        // newBuilder copies the freshly built client's settings and leaves the shared builder
        // untouched.
        return getClient().newBuilder();
    }

    private OkHttpClient.Builder ensureBuilder() {
        if (builder == null)
            synchronized (HttpClientProvider.class) {
                if (builder == null)
                    builder = new OkHttpClient.Builder().addInterceptor(BackendHost.INTERCEPTOR);
            }
        return builder;
    }

    public static OkHttpClient getClient() {
        return getInstance().buildClient();
    }

    /**
     * An interceptor already present in interceptors() is not added again.
     */
    public HttpClientProvider addInterceptor(Interceptor i) {
        // Compares with equals against the interceptors already added, so adding the same one
        // twice keeps only one.
        if (!ensureBuilder().interceptors().contains(i)) {
            ensureBuilder().addInterceptor(i);
        }
        return this;
    }

    public HttpClientProvider setDispatcher(okhttp3.Dispatcher i) {
        ensureBuilder().dispatcher(i);
        return this;
    }

    public HttpClientProvider setSslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        ensureBuilder().sslSocketFactory(sslSocketFactory, trustManager);
        return this;
    }

    public HttpClientProvider setCookieJar(CookieJar jar) {
        ensureBuilder().cookieJar(jar);
        return this;
    }

    public OkHttpClient buildClient() {
        return ensureBuilder().build();
    }
}
