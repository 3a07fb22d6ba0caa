/*
 * Upgrades plain-http requests for one listed host to https. If that attempt fails with an expired
 * or not-yet-valid certificate anywhere in its cause chain, it repeats the unchanged original
 * request. Any other IOException is rethrown as is.
 */
package app.common;

import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * https 拦截器
 * 用来将http请求替换为https请求，证书过期或未生效时退回原请求
 */
public class HttpsRedirectInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        HttpUrl url = request.url();
        HttpUrl httpsURL = url;

        // Only http URLs are rewritten; https and other schemes pass through with their URL
        // unchanged.
        if ("http".equalsIgnoreCase(url.scheme())) {
            if (isApiHost(url) && !isHttpsForced()) {
                httpsURL = url.newBuilder().scheme("https").build();
            }
        }

        Request httpsRequest = request.newBuilder().url(httpsURL).build();

        Response response;
        try {
            response = chain.proceed(httpsRequest);
        } catch (IOException ex) {
            if (isCertificateError(ex)) {
                // The fallback is sent once; if it also fails, its exception propagates to the
                // caller.
                response = chain.proceed(request);
            } else {
                throw ex;
            }
        }

        return response;
    }

    private boolean isApiHost(final HttpUrl httpUrl) {
        // Exact match on the host name, so a subdomain of the listed host is not upgraded.
        String host =  httpUrl.host();
        switch (host) {
            case "app.example":
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 是否为证书过期或未生效异常
     */
    private boolean isCertificateError(Throwable ex) {
        Throwable rootCause = getRootCause(ex);
        return (rootCause instanceof java.security.cert.CertificateExpiredException
                || rootCause instanceof java.security.cert.CertificateNotYetValidException);
    }

    /**
     * Follows getCause recursively and returns the innermost throwable, or the argument itself
     * when it has no cause.
     */
    private Throwable getRootCause(final Throwable throwable) {
        final Throwable cause = throwable.getCause();
        return cause != null ? getRootCause(cause) : throwable;
    }

    private boolean isHttpsForced() {
        return false;
    }
}
