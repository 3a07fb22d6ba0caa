/*
 * WebView type used by BBQWebActivity: it extends the bridge host and, during initWebView,
 * switches to software rendering on Samsung devices running Android 4.3 (API 18).
 */
package com.bilibili.bbq.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.common.WebViewBridgeHost;

public class BBQWebView extends WebViewBridgeHost {
    public BBQWebView(Context context) {
        super(context);
    }

    public BBQWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BBQWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // If setLayerType throws, the trace is printed and the view keeps its default layer type.
        if (needsLayerFix()) {
            try {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 三星 Android 4.3 设备改用软件绘制
     */
    private boolean needsLayerFix() {
        // Matches the manufacturer case-insensitively; a null manufacturer counts as not Samsung.
        boolean isSamsung = Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("samsung");
        boolean isOS18 = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;
        return isSamsung && isOS18;
    }
}
