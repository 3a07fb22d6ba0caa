package app.common;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns a ViewPager's horizontal paging vertical: each page is moved back over the current one
 * horizontally and placed above or below it, one page height per position.
 */
public class VerticalPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
