/*
 * Turns original URLs into proxied ones and wraps each outcome in a FreeDataResult holding the
 * original URL, the rewritten URL and any error code and message. Video URLs go through
 * VideoProxy's rule-based rewrite, and static URLs go through StaticResourceProxy. processFileUrl
 * is the lenient variant: it never throws and falls back to its input. checkProxyIpValid is the
 * shared gate that both proxies call before rewriting.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfig;
import com.bilibili.fd_service.FreeDataResult;

public class BiliProxyManager {
    public static void init(){
        ProxyRulesManager.scheduleRefresh();
    }

    /**
     *  返回处理后之后的 URL
     */
    public static FreeDataResult proxyVideoUrl(Context context, String originUrl) {
        // The result is SUCCESS only when transUrl ends up non-empty. On any exception transUrl
        // stays unset: an FDException keeps its own code, and any other exception is recorded as
        // 3010.
        FreeDataResult freeDataResult = new FreeDataResult();
        try {
            freeDataResult.originUrl = originUrl;
            freeDataResult.transUrl = VideoProxy.proxyWithRules(context, freeDataResult.originUrl);
        } catch (Exception e) {
            if (e instanceof FDException) {
                freeDataResult.setErrorCode(((FDException) e).getCode());
            } else {
                freeDataResult.setErrorCode(3010);
            }
            freeDataResult.appendMessage(e.getMessage());
        }
        freeDataResult.resultType = (!TextUtils.isEmpty(freeDataResult.transUrl)) ? FreeDataResult.ResultType.SUCCESS : FreeDataResult.ResultType.FAILED;
        return freeDataResult;
    }

    /**
     *  返回处理后之后的 URL
     */
    public static FreeDataResult proxyStaticUrl(Context context, String originUrl) {
        FreeDataResult freeDataResult = new FreeDataResult();
        try {
            freeDataResult.originUrl = originUrl;
            // proxyChecked returns null for a non-http(s) scheme without throwing, so that case
            // ends as FAILED with no error code set.
            freeDataResult.transUrl = StaticResourceProxy.proxyChecked(freeDataResult.originUrl);
        } catch (Exception e) {
            if (e instanceof FDException) {
                freeDataResult.setErrorCode(((FDException) e).getCode());
            } else {
                freeDataResult.setErrorCode(3010);
            }
            freeDataResult.appendMessage(e.getMessage());
        }
        freeDataResult.resultType = (!TextUtils.isEmpty(freeDataResult.transUrl)) ? FreeDataResult.ResultType.SUCCESS : FreeDataResult.ResultType.FAILED;
        return freeDataResult;
    }
    public static String processFileUrl(String path) {
        String newPath = "";
        try {
            // There is no availability check here. A path that throws is returned unchanged, while
            // a non-http(s) path yields null because interceptUrl returns null without throwing.
            newPath = StaticResourceProxy.proxy(path);
        } catch (Exception e) {
            FreeDataConfig.getLogger().error("FreeData-BiliProxyManager", "processFileUrl exception " + e.getMessage() + " url = " + path);
            newPath = path;
        }
        return newPath;
    }
    static synchronized boolean checkProxyIpValid() {
        return FreeDataStorage.checkServiceAvailable();
    }
}
