/*
 * Sizes the video preview window to the largest box with the given aspect ratio that fits within
 * the maximum width and height, and centers it in its RelativeLayout parent.
 */
package com.bilibili.bbq.nvs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsLiveWindow;

public class LiveWindow extends NvsLiveWindow {

    private float aspectWidth;
    private float aspectHeight;

    public LiveWindow(Context context) {
        super(context);
    }

    public LiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectWidth, float aspectHeight, int maxWidth, int maxHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        int targetWidth = maxWidth;
        int targetHeight = maxHeight;
        // Landscape or square ratios fit to the width first, then to the height if the result is
        // too tall. For example, 16:9 with a 1920 by 800 limit gives a height of 1080, which is
        // too tall, so the width becomes 1422 at height 800.
        if (aspectWidth >= aspectHeight) {
            int height = (int) (maxWidth * aspectHeight / aspectWidth);
            if (height <= maxHeight) {
                targetHeight = height;
            } else {
                targetWidth = (int) (maxHeight * aspectWidth / aspectHeight);
            }
        } else {
            // Portrait: fit to the height first, then to the width if the result is too wide. For
            // example, 9:16 with maxHeight 1920 gives a width of 1080.
            int width = (int) (maxHeight * aspectWidth / aspectHeight);
            if (width <= maxWidth) {
                targetWidth = width;
            } else {
                targetHeight = (int) (maxWidth * aspectHeight / aspectWidth);
            }
        }

        // The cast requires the view to sit in a RelativeLayout with layout params already set;
        // other params throw a ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
    }
}
