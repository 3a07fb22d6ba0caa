/*
 * Wraps a ViewPager whose adapter maps each of up to LOOP_PAGES positions back onto the item list,
 * and drives auto-scroll with a runnable that reposts itself on a main-looper handler. The
 * handler, the items list and the scrolling flag are shared by the runnable, the adapter and the
 * public methods. Call setBannerItems before startAutoScroll, because startAutoScroll reads the
 * item count to decide whether to scroll. Detaching from the window stops scrolling, and scrolling
 * only restarts when startAutoScroll is called again.
 */
package com.bilibili.bbq.widget;

import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages that loops: page i shows item i modulo the item count, so swiping on past the
 * last item comes back to the first. With two or more items it turns the page by itself every few
 * seconds while auto-scroll runs. A tap on a page reports its item.
 */
public class BBQBanner extends FrameLayout {
    private static final long SCROLL_INTERVAL = 4000;
    /**
     * Page count used once there are two or more items; it limits how far the loop reaches in
     * either direction from the middle.
     */
    private static final int LOOP_PAGES = 10000;

    /** One page of the banner. */
    public abstract static class Item {
        public abstract View createView(ViewGroup parent);

        public abstract void bindView(View view);
    }

    public interface OnBannerClickListener {
        void onClick(Item item);
    }

    private final ViewPager pager;
    private final List<Item> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBannerClickListener clickListener;
    /**
     * True only between startAutoScroll (with two or more items) and stopAutoScroll; nextPage
     * checks it, so a pending run stops itself.
     */
    private boolean scrolling;
    private int radius;

    /**
     * Advances one page with animation and posts itself again, so a single post keeps the banner
     * turning every SCROLL_INTERVAL ms until scrolling is cleared or fewer than two items remain.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (scrolling && items.size() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, SCROLL_INTERVAL);
            }
        }
    };

    public BBQBanner(Context context) {
        this(context, null);
    }

    public BBQBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new LoopAdapter());
    }

    public ViewPager getPager() {
        return pager;
    }

    /** Rounds the banner's corners by radius pixels; 0 leaves them square. */
    public void setRadius(int radius) {
        this.radius = radius;
        setClipToOutline(radius > 0);
        // The provider reads the radius field each time the outline is computed, so it always uses
        // the current value; with radius 0 the background outline is restored.
        setOutlineProvider(radius > 0 ? new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), BBQBanner.this.radius);
            }
        } : ViewOutlineProvider.BACKGROUND);
    }

    public void setBannerItems(List<? extends Item> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Every page is rebuilt, because getItemPosition returns POSITION_NONE.
        pager.getAdapter().notifyDataSetChanged();
        // Starts in the middle of the loop at item 0, so the user can swipe either way.
        int count = items.size();
        // Example with 3 items: 5000 - 5000 % 3 = 5000 - 2 = 4998, and 4998 % 3 is 0, so page 4998
        // shows item 0. With zero or one item the adapter has at most one page, so position 0 is
        // used.
        pager.setCurrentItem(count > 1 ? (LOOP_PAGES / 2) - (LOOP_PAGES / 2) % count : 0, false);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    public void startAutoScroll() {
        // Any pending run is removed first, so repeated calls do not post nextPage twice and make
        // pages turn twice as often.
        handler.removeCallbacks(nextPage);
        scrolling = items.size() > 1;
        if (scrolling) {
            handler.postDelayed(nextPage, SCROLL_INTERVAL);
        }
    }

    public void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending run is removed so the handler does not keep turning a banner that is off
        // screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With one item or none there is no looping, and the count is then 1 or 0.
            return items.size() > 1 ? LOOP_PAGES : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the loop position onto the items: with 3 items, position 4998 gives item 0 and
            // 4999 gives item 1. Each call creates and binds a fresh view.
            final Item item = items.get(position % items.size());
            View view = item.createView(container);
            item.bindView(view);
            // The listener field is read at tap time, so a listener set after the pages were built
            // still receives taps.
            view.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(item);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
