package app.common;

import android.content.Context;

import com.bilibili.fd_service.FreeDataResult;

/**
 * The carrier proxy route for free data. No carrier proxy is configured in this build, so nothing
 * is rewritten: the result keeps the origin url and reports FAILED, and the caller plays the
 * origin.
 */
public final class ProxyManager {
    /** Called once a carrier service is activated; with no carrier proxy there are no rules to load. */
    public static void init() {
    }

    public static FreeDataResult proxyVideoUrl(Context context, String url) {
        return unproxied(url);
    }

    public static FreeDataResult proxyStaticUrl(Context context, String url) {
        return unproxied(url);
    }

    public static String processFileUrl(String url) {
        return url;
    }

    private static FreeDataResult unproxied(String url) {
        FreeDataResult result = new FreeDataResult();
        result.originUrl = url;
        result.transUrl = url;
        result.resultType = FreeDataResult.ResultType.FAILED;
        result.setErrorCode(2050).appendMessage("no carrier proxy");
        return result;
    }
}
