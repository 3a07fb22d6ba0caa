/*
 * Adds the two script-taking methods callScript and replyScript to BridgeListener.
 */
package com.bilibili.lib.ui.webview2;

public interface WebBridge extends BridgeListener {

    void callScript(String script);

    void replyScript(String script);
}
