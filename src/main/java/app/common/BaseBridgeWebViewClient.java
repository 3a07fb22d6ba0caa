package app.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of a WebViewBridgeHost: bridge urls (yy://) go to the host's handlers instead
 * of being loaded.
 */
public class BaseBridgeWebViewClient extends WebViewClient {
    protected final WebViewBridgeHost bridge;

    public BaseBridgeWebViewClient(WebViewBridgeHost bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("yy://")) {
            bridge.handleBridgeUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
