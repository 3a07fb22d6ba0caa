package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the creator's pagers: the base strip, also telling a listener of each tab click.
 */
public class PagerSlidingTabStrip extends com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager.PagerSlidingTabStrip {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private OnTabClickListener tabClickListener;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    protected void onTabClick(int position) {
        if (tabClickListener != null) {
            tabClickListener.onTabClick(position);
        }
        super.onTabClick(position);
    }
}
