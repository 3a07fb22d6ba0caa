/*
 * Each of the three constructors turns on JavaScript and installs a BaseBridgeWebViewClient that
 * is given this view. Named handlers must be registered before a message comes in, or the message
 * goes to the default handler or is dropped. handleBridgeUrl decodes and parses the queue,
 * dispatch picks a handler and wraps the callback id, and respond builds the reply script and
 * loads it on the main thread.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * A WebView that carries named JS-bridge handlers. A page sends its messages by loading
 * {@code yy://__QUEUE_MESSAGE__/<json array>}; each message {handlerName, data, callbackId} goes to
 * the handler of that name, or to the default handler, and the handler's result goes back to the
 * page through {@code WebViewJavascriptBridge._handleMessageFromNative}.
 */
public class WebViewBridgeHost extends WebView {
    /**
     * Everything after this prefix is the url-encoded JSON array of queued messages.
     */
    public static final String QUEUE_URL = "yy://__QUEUE_MESSAGE__/";

    /**
     * Handlers by name; registering a name again replaces the earlier handler.
     */
    private final Map<String, JsBridgeHandler> handlers = new HashMap<>();
    /**
     * Takes messages whose name is absent or unregistered; while it is null, such messages are
     * dropped.
     */
    private JsBridgeHandler defaultHandler;

    public WebViewBridgeHost(Context context) {
        super(context);
        initWebView();
    }

    public WebViewBridgeHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public WebViewBridgeHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    protected void initWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BaseBridgeWebViewClient(this));
    }

    /**
     * A null name or handler is ignored rather than stored.
     */
    public void addBridgeHandler(String name, JsBridgeHandler handler) {
        if (name != null && handler != null) {
            handlers.put(name, handler);
        }
    }

    public void unregisterHandler(String name) {
        if (name != null) {
            handlers.remove(name);
        }
    }

    public void setDefaultHandler(JsBridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Dispatches the messages carried by a queue url. Returns false for a url that is no bridge
     * message.
     */
    public boolean handleBridgeUrl(String url) {
        if (url == null || !url.startsWith(QUEUE_URL)) {
            return false;
        }
        String payload = Uri.decode(url.substring(QUEUE_URL.length()));
        if (TextUtils.isEmpty(payload)) {
            // A url with nothing after the prefix still counts as handled: true means the url was
            // a bridge url, not that anything was dispatched.
            return true;
        }
        JSONArray messages;
        try {
            messages = JSON.parseArray(payload);
        } catch (Exception e) {
            BLog.w("WebViewBridgeHost", "bad bridge message: " + payload);
            return true;
        }
        for (Object message : messages) {
            // Entries that are not JSON objects, such as bare strings or numbers, are skipped.
            if (message instanceof JSONObject) {
                dispatch((JSONObject) message);
            }
        }
        return true;
    }

    private void dispatch(JSONObject message) {
        String name = message.getString("handlerName");
        final String callbackId = message.getString("callbackId");
        // A null handlerName skips the lookup and goes to the default handler, which then receives
        // a null name.
        JsBridgeHandler handler = name == null ? null : handlers.get(name);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        // Without a callback id the handler gets a null callback and cannot reply; otherwise the
        // callback captures the id so the page can match the reply to its request.
        BridgeCallback callback = TextUtils.isEmpty(callbackId) ? null : result -> respond(callbackId, result);
        handler.handle(name, message.getString("data"), callback);
    }

    private void respond(String callbackId, String result) {
        JSONObject response = new JSONObject();
        response.put("responseId", callbackId);
        response.put("responseData", result);
        final String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSON.toJSONString(response.toJSONString()) + ");";
        // loadUrl is called on the UI thread; a reply coming from another thread is posted to the
        // view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            post(() -> loadUrl(script));
        }
    }
}
