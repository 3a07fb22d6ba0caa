/*
 * Extends the material tab layout so each tab gets a custom view that restyles its title on
 * selection, carries a red dot badge and reports clicks to registered listeners. The ViewPager
 * passed to setupWithViewPager is kept so that addTab can ask its adapter, when it implements
 * TabBadgeProvider, for each tab's badge state. Red dots are hidden later, by position or by tab,
 * with a shrink-and-fade animation.
 */
package com.bilibili.bbq.notification.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bilibili.bbq.baseui.widget.tabstrip.view.RoundMessageView;
import com.bilibili.bbq.utils.misc.ViewAnimations;
import com.bilibili.qing.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class NotificationTabLayout extends TabLayout {

    public interface TabClickListener {
        void onTabClick(Tab tab);
    }

    private final ArrayList<TabClickListener> tabClickListeners = new ArrayList<>();
    private ViewPager viewPager;

    public NotificationTabLayout(Context context) {
        this(context, null);
    }

    public NotificationTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Selected tabs get yellow, 16 sp bold titles; unselected tabs get secondary-colored, 14
        // sp normal titles. Tabs without a custom view are left unstyled.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (tab.getCustomView() != null) {
                    // Assumes the custom view contains a TextView with the android text1 id;
                    // without it the styling calls below throw.
                    TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                    textView.setTextColor(getResources().getColor(R.color.bbq_yellow));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                    textView.setTextColor(getResources().getColor(R.color.bbq_text_color_secondary_dark));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // The pager is stored before the super call because that call fills the tabs through
        // addTab, which reads the pager for badge state.
        this.viewPager = viewPager;
        super.setupWithViewPager(viewPager);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        // Tabs without their own view get the notification tab item layout, which is expected to
        // hold the text1 title and the tab_reddot badge.
        View tabView = tab.getCustomView();
        if (tabView == null) {
            tab.setCustomView(R.layout.bbq_notification_tab_item);
            tabView = tab.getCustomView();
        }

        // The click listener goes on the tab container that hosts the custom view
        ((View) tabView.getParent()).setOnClickListener(view -> dispatchTabClick(tab, view));

        // Badge state is read only here, when the tab is added. A red dot hidden with INVISIBLE
        // still keeps its space in the layout.
        if (viewPager != null && viewPager.getAdapter() instanceof TabBadgeProvider) {
            TabBadgeProvider provider = (TabBadgeProvider) viewPager.getAdapter();

            RoundMessageView redDot = tabView.findViewById(R.id.tab_reddot);
            redDot.setVisibility(provider.isRedDotVisible(position) ? View.VISIBLE : View.INVISIBLE);
            redDot.setMessageNumber(provider.getUnreadCount(position));
        }

        super.addTab(tab, position, setSelected);
    }

    private void dispatchTabClick(Tab tab, View view) {
        notifyTabClickListeners(tab);
    }

    public void hideRedDot(Tab tab) {
        if (tab != null && tab.getCustomView() != null) {
            animateHideRedDot(tab.getCustomView().findViewById(R.id.tab_reddot));
        }
    }

    /**
     * An out-of-range position gives a null tab, which hideRedDot ignores.
     */
    public void hideRedDotAt(int position) {
        hideRedDot(getTabAt(position));
    }

    public void addTabClickListener(TabClickListener listener) {
        // A listener already present is not added twice, so it gets one call per click.
        if (!tabClickListeners.contains(listener)) {
            tabClickListeners.add(listener);
        }
    }

    private void notifyTabClickListeners(final Tab tab) {
        // Listeners are called newest first, in reverse order of adding.
        for (int i = tabClickListeners.size() - 1; i >= 0; i--) {
            tabClickListeners.get(i).onTabClick(tab);
        }
    }

    /**
     * A tab view without a red dot yields null and is skipped.
     */
    private void animateHideRedDot(View redDot) {
        if (redDot == null) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ViewAnimations.fade(redDot, 1, 0, 200, 0))
                .with(ViewAnimations.scaleX(redDot, 1, 0, 200, 0))
                .with(ViewAnimations.scaleY(redDot, 1, 0, 200, 0));
        // After the animation the dot is made invisible and its alpha and scale are reset to 1, so
        // showing it again later draws it at full size.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                redDot.setVisibility(View.INVISIBLE);
                redDot.setAlpha(1);
                redDot.setScaleX(1);
                redDot.setScaleY(1);
            }
        });
        animatorSet.start();
    }
}
