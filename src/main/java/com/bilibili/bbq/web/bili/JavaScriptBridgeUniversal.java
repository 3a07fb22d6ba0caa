package com.bilibili.bbq.web.bili;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * The object a page sees under the bridge name: it calls the registered modules through the
 * proxy ("bridge.method" with a JSON argument) and loads the page-side support script.
 */
class JavaScriptBridgeUniversal {
    private final String name;
    private WebProxy proxy;

    JavaScriptBridgeUniversal(String name) {
        this.name = name;
    }

    void attachProxy(WebProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Returns {code, message, data}: code 0 with the method's result, or the error's code.
     */
    @JavascriptInterface
    public String invoke(String method, String args) {
        JSONObject result = new JSONObject();
        if (proxy == null || proxy.isDetached()) {
            result.put("code", 500);
            result.put("message", "page closed");
            return result.toJSONString();
        }
        try {
            // "biliapp.x" is the page's own bridge: the activity's listener module answers it by callback
            if (method != null && method.startsWith("biliapp.")) {
                proxy.invokeListener(method.substring("biliapp.".length()), args);
                result.put("code", 0);
                return result.toJSONString();
            }
            JSONObject data = proxy.invokeBridge(method, args == null || args.isEmpty() ? new JSONObject() : JSON.parseObject(args));
            result.put("code", 0);
            result.put("data", data);
        } catch (WebError e) {
            result.put("code", e.code);
            result.put("message", e.getMessage());
        } catch (Exception e) {
            result.put("code", 400);
            result.put("message", "invalid args: " + args);
        }
        return result.toJSONString();
    }

    @JavascriptInterface
    public String getMethods() {
        return proxy == null ? "[]" : JSON.toJSONString(proxy.getBridgeNames());
    }

    @JavascriptInterface
    public void success(String method) {
        BLog.dfmt("JavaScriptBridge", "%s.success %s", name, method);
    }

    @JavascriptInterface
    public void error(String method) {
        BLog.wfmt("JavaScriptBridge", "%s.error %s", name, method);
    }

    void injectSupportJS(String scriptUrl) {
        if (proxy != null) {
            proxy.runScript("javascript:(function(){var s=document.createElement('script');s.src='" + scriptUrl
                    + "';(document.head||document.documentElement).appendChild(s);})();");
        }
    }

    /**
     * Loads the support script only when the page does not have it yet.
     */
    void checkAndInjectSupportJS(String scriptUrl) {
        if (proxy != null) {
            proxy.runScript("javascript:if(!window._biliapp){var s=document.createElement('script');s.src='" + scriptUrl
                    + "';(document.head||document.documentElement).appendChild(s);}");
        }
    }
}
