/*
 * Turns a page's horizontal offset inside a DoveViewPager into a sideways shift of that page's
 * first child, so the child slides slower than the page around it. transformPage works out how far
 * the page sits from the current scroll position, in page widths, and passes that fraction to
 * applyParallax, which translates the child. The transformer remembers the last page it moved and
 * resets that page's child translation to zero when the next page has a different parent.
 */
package com.bilibili.bbq.jplayer.widget;

import android.animation.FloatEvaluator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager;

public class ParallaxPageTransformer {
    /**
     * Last page whose child was translated; resetPrevious reads it on the next call.
     */
    private View previousPage;
    private Interpolator interpolator;
    private float parallaxRatio;

    private FloatEvaluator evaluator;

    public ParallaxPageTransformer() {
        interpolator = new LinearInterpolator();
        // A third of the page width is held back, so the child moves at about two thirds of the
        // page's speed.
        parallaxRatio = 0.33f;
        evaluator = new FloatEvaluator();
    }

    public void transformPage(DoveViewPager pager, View view, int pos) {
        int scrollX = pager.getScrollX();

        if (view == null) return;
        DoveViewPager.LayoutParams layoutParams = (DoveViewPager.LayoutParams) view.getLayoutParams();
        // Views flagged as decor are left unmoved.
        if (layoutParams.isDecor) return;

        int pageWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        // Example: pageWidth 1000, view left 1000 and scrollX 500 give 0.5; pages left of the
        // scroll position give negative fractions.
        float offsetFraction = (view.getLeft() - scrollX) / (float) pageWidth;

        // The page must be a ViewGroup, or this cast throws.
        applyParallax((ViewGroup) view, offsetFraction);
    }

    private void applyParallax(ViewGroup viewGroup, float offsetFraction) {
        // When the previous page is no longer in this page's pager, its child is reset to no
        // translation.
        resetPrevious(viewGroup);
        previousPage = viewGroup;

        int pageWidth = viewGroup.getWidth();
        int containerParallax = (int) (parallaxRatio * pageWidth);
        // 首个子View按页面偏移比例做视差平移
        View child = viewGroup.getChildAt(0);
        float containerParallaxOffset = offsetFraction < 0
                ? -evaluator.evaluate(interpolator.getInterpolation(Math.abs(offsetFraction)), 0, (pageWidth - containerParallax))
                : +evaluator.evaluate(interpolator.getInterpolation(offsetFraction), 0, (pageWidth - containerParallax));

        // Example: width 1000 and fraction 0.5 give an offset of 0.5 * 670 = 335, plus -500 gives
        // -165, so the child sits at 335 while the page sits at 500.
        float overallParallax = containerParallaxOffset + (-viewGroup.getWidth() * offsetFraction);

        if (child != null) {
            child.setTranslationX(overallParallax);
        }
    }

    private void resetPrevious(View newPage) {
        if (newPage != previousPage && previousPage != null
                && previousPage.getParent() != newPage.getParent()) {
            View child = ((ViewGroup) previousPage).getChildAt(0);
            if (child != null) child.setTranslationX(0);
        }
    }

}
