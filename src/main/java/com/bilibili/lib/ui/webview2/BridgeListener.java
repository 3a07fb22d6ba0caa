/*
 * Defines the listener type for the web view bridge; BridgeAdapter gives empty onReady and
 * onDetach hooks and keeps the WebProxy handed to attach in host for subclasses.
 */
package com.bilibili.lib.ui.webview2;

import com.bilibili.bbq.web.bili.WebProxy;

public interface BridgeListener {

    abstract class BridgeAdapter implements BridgeListener {

        private final String injectName = "biliInject";
        /**
         * Builds window.biliInject.biliCallbackReceived from injectName.
         */
        private final String callbackName = "window." + injectName + ".biliCallbackReceived";

        protected WebProxy host;

        protected BridgeAdapter() {
        }

        public void attach(WebProxy webProxy) {
            host = webProxy;
        }

        public void onReady() {
        }

        public void onDetach() {
        }
    }
}
