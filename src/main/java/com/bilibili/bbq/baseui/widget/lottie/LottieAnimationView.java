/*
 * Subclasses the Lottie view so every instance, whichever constructor builds it, asks for software
 * rendering.
 */
package com.bilibili.bbq.baseui.widget.lottie;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.RenderMode;

import tv.danmaku.android.log.BLog;

public class LottieAnimationView extends com.airbnb.lottie.LottieAnimationView {
    public LottieAnimationView(Context context) {
        super(context);
        initRenderMode();
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderMode();
    }

    public LottieAnimationView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenderMode();
    }

    /**
     * A failure to switch modes is logged under the class tag instead of thrown, so construction
     * still succeeds.
     */
    private void initRenderMode() {
            try {
                setSoftwareRendering();
            } catch (Exception e) {
                BLog.efmt("LottieAnimationView", e.fillInStackTrace().toString());
            }
    }

    private void setSoftwareRendering() {
        setRenderMode(RenderMode.SOFTWARE);
    }
}
