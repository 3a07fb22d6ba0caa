/*
 * Gives ViewPager pages a depth effect: the centred page is full size and neighbours shrink to
 * minScale, while a horizontal shift pulls them inward to close the gap left by scaling. Padding
 * ratio and page width are measured on the first call and cached.
 */
package app.common;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private float offsetPx = 0.0f;
    private float pageWidth = 0.0f;
    private float maxScale = 1.0f;
    private int pageMargin;
    private float paddingRatio = 0.0f;
    private float minScale = 0.9f;
    private ViewPager viewPager;

    public DepthPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float position) {
        if (this.paddingRatio == 0.0f) {
            int paddingStart = this.viewPager.getPaddingLeft();
            // Left padding as a fraction of the content width, subtracted from position so a page
            // aligned with the padded start counts as position 0; with no left padding it stays 0
            // and is recomputed each call.
            this.paddingRatio = ((float) paddingStart) / ((float) ((this.viewPager.getMeasuredWidth() - paddingStart) - this.viewPager.getPaddingRight()));
        }
        position -= this.paddingRatio;
        if (this.pageWidth == 0.0f) {
            this.pageWidth = (float) view.getWidth();
            // Half the width lost to scaling: with maxScale 1 and minScale 0.9, a 1000 px page
            // gives 1000 × 0.1 / 2 = 50 px.
            this.offsetPx = (this.pageWidth * ((2.0f - this.maxScale) - this.minScale)) / 2.0f;
        }
        float value;
        if (((double) position) <= -1.0d) {
            view.setTranslationX(this.offsetPx + ((float) this.pageMargin));
            view.setScaleX(this.minScale);
            view.setScaleY(this.minScale);
        } else if (((double) position) <= 1.0d) {
            // Scale goes linearly from maxScale at position 0 to minScale at ±1; at 0.5 it is 0.9
            // + 0.05 = 0.95.
            float scaleFactor = (this.maxScale - this.minScale) * Math.abs(1.0f - Math.abs(position));
            value = (-this.offsetPx) * position;
            if (((double) position) <= -0.5d) {
                view.setTranslationX((((float) this.pageMargin) * Math.abs((Math.abs(position) - 0.5f) / 0.5f)) + value);
            } else if (position <= 0.0f) {
                view.setTranslationX(value);
            } else if (((double) position) >= 0.5d) {
                view.setTranslationX(value - (((float) this.pageMargin) * Math.abs((Math.abs(position) - 0.5f) / 0.5f)));
            } else {
                view.setTranslationX(value);
            }
            view.setScaleX(this.minScale + scaleFactor);
            view.setScaleY(this.minScale + scaleFactor);
        } else {
            view.setScaleX(this.minScale);
            view.setScaleY(this.minScale);
            view.setTranslationX((-this.offsetPx) - ((float) this.pageMargin));
        }

    }
}
