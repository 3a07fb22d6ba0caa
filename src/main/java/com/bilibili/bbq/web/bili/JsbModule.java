package com.bilibili.bbq.web.bili;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

/**
 * A JavaScript bridge module: its public methods marked {@code @JavascriptInterface} are what a
 * page may call under the module's bridge name, through WebProxy.
 */
public interface JsbModule {

    /**
     * The base of every module: it knows the WebProxy it works for, runs UI work through it and
     * sends results back to the page's callbacks.
     */
    abstract class BaseJsbModule implements JsbModule {
        protected WebProxy caller;

        public void attach(WebProxy proxy) {
            this.caller = proxy;
        }

        public WebProxy getCaller() {
            return caller;
        }

        public void runOnUi(Runnable runnable) {
            if (caller != null) {
                caller.runOnUi(runnable);
            }
        }

        /**
         * Calls the page's callback registry with the callback id and the result.
         */
        public void sendToJs(String callbackId, JSONObject result) {
            if (caller != null) {
                caller.callJs("biliapp", "window._biliapp.callback", callbackId, result);
            }
        }

        public void runOnMainThread(Runnable runnable) {
            runOnUi(runnable);
        }

        /** Calls the page's callback with no result. */
        public void sendToJs(String callbackId) {
            sendToJs(callbackId, null);
        }

        public String getStringParam(JSONObject param, String key) {
            return param == null ? null : param.getString(key);
        }

        public String getCallbackId(JSONObject param) {
            return getStringParam(param, "callbackId");
        }

        /** The proxy is being destroyed. */
        public void onCreate() {
        }

        /** A page started loading. */
        public void onPause() {
        }

        /** A page finished loading. */
        public void onDestroy() {
        }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        public boolean onBackPressed() {
            return false;
        }
    }
}
