/*
 * Shows a row of equal-width text choices over a countdown bar. If the user picks nothing before
 * the countdown ends, it picks one at random by clicking it. Callers fill the list with
 * setOptions, build the row with refreshOptions, then call startProgressAnimation, which needs at
 * least one built item. Every click, from the user or the countdown, recolours the row, stops the
 * countdown, hides the bar and posts the option's own listener. The animator is the only timed
 * state and is released on detach, so no late random click fires.
 */
package com.bilibili.bbq.jplayer.widget;

import com.bilibili.qing.R;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import app.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TextOptionLayout extends FrameLayout {
    /**
     * These are colour resource IDs, not colour values; the constructor resolves the white and
     * yellow ones into the text colours.
     */
    private static final int bgColor = R.color.bbq_color_bg_window;
    private static final int whiteColor = R.color.white;
    private static final int yellowColor = R.color.bbq_yellow;

    private LinearLayout optionContainer;
    private View progressView;

    /**
     * Data for the next refreshOptions; changing it does not touch views already built.
     */
    private List<TextOption> options;
    private ValueAnimator progressAnimator;

    private int normalTextColor;
    private int selectedTextColor;

    public TextOptionLayout(Context context) {
        this(context, null);
    }

    public TextOptionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextOptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        options = new ArrayList<>();

        optionContainer = new LinearLayout(context);
        optionContainer.setBackgroundResource(bgColor);
        optionContainer.setOrientation(LinearLayout.HORIZONTAL);
        optionContainer.setGravity(Gravity.CENTER);
        addView(optionContainer, new LinearLayout.LayoutParams(-1, -1));

        progressView = new View(context);
        progressView.setBackgroundResource(R.drawable.bbq_bg_text_option_progress);
        // Visible from the start, but at zero width nothing shows until the first fraction is
        // applied.
        setProgressState(true);
        // Starts 0 px wide and 2 dp tall; on add, the framework converts these LinearLayout params
        // into FrameLayout params, which lets setProgressFraction cast them and set gravity.
        addView(progressView, new LinearLayout.LayoutParams(0, DensityUtils.dp2px(2f)));

        normalTextColor = context.getResources().getColor(whiteColor);
        selectedTextColor = context.getResources().getColor(yellowColor);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the countdown so its end callback cannot click an option after the view leaves the
        // window.
        cancelProgressAnimation();
    }

    private void setProgressState(boolean showing) {
        if (progressView != null)
            progressView.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    private void setProgressFraction(float fraction) {
        if (progressView == null) return;
        int width = getMeasuredWidth();
        // A width of 0 means the layout is not measured yet, so the update is skipped.
        if (width == 0) return;

        LayoutParams layoutParams = (LayoutParams) progressView.getLayoutParams();

        // Example: fraction 0.25 on a 1080 px layout gives a 270 px bar centred horizontally, so
        // it shrinks from both ends.
        layoutParams.width = (int) (fraction * width);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressView.setLayoutParams(layoutParams);
    }

    public void startProgressAnimation() {
        // Needs refreshOptions to have built at least one item, because the end callback clicks
        // one of them.
        if (progressView == null
                || optionContainer == null
                || optionContainer.getChildCount() == 0) return;

        // 进度条在15秒内从满宽缩到0，结束时随机选中一个选项
        cancelProgressAnimation();
        // The animated fraction runs from 0 to 1 over 15000 ms, and the update listener draws 1
        // minus it, so the bar goes from full width to none.
        progressAnimator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(15 * 1000);

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = valueAnimator.getAnimatedFraction();
                setProgressFraction(1 - value);
            }
        });

        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setProgressState(true);
                setProgressFraction(1);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setProgressState(false);
                if (optionContainer != null) {
                    int count = optionContainer.getChildCount();
                    if (count > 0) {
                        // Picks among built children, which can be fewer than the options because
                        // empty ones are skipped; the click follows the same path as a user tap.
                        int random = new Random().nextInt(count);
                        View view = optionContainer.getChildAt(random);
                        view.performClick();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Only reached when something other than cancelProgressAnimation cancels the
                // animator, because that method removes this listener before cancelling.
                setProgressState(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        progressAnimator.start();
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null) {
            // Listeners are removed first so cancel() fires neither onAnimationCancel nor
            // onAnimationEnd; callers hide the bar themselves.
            progressAnimator.removeAllListeners();
            progressAnimator.removeAllUpdateListeners();
            if (progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            progressAnimator = null;
        }
    }

    public void refreshOptions() {
        if (optionContainer == null) return;
        // Rebuilds every item from the option list; call it after setOptions or clearOptions so
        // the row matches.
        optionContainer.removeAllViews();

        if (options != null && options.size() > 0) {
            for (TextOption item : options) {
                TextOption option = item;

                // Null options and options with empty text get no view, so child positions need
                // not match list positions.
                if (option != null && !TextUtils.isEmpty(option.text)) {
                    TextView itemTextView = new TextView(getContext());
                    // The selected flag only sets the starting colour; clicks recolour the views
                    // without updating any option's flag.
                    itemTextView.setTextColor(item.selected ? selectedTextColor : normalTextColor);
                    itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    itemTextView.setGravity(Gravity.CENTER);
                    itemTextView.setText(option.text);

                    itemTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            resetTextColors();
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(selectedTextColor);
                            }

                            // The countdown is stopped with its listeners already removed, so the
                            // bar has to be hidden here explicitly.
                            cancelProgressAnimation();
                            setProgressState(false);
                            // The option's listener runs after this click handling returns and
                            // receives the clicked view.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (option.listener != null) {
                                        option.listener.onClick(view);
                                    }
                                }
                            });
                        }
                    });

                    android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
                    // Every item has MATCH_PARENT width and weight 1, which splits the row equally
                    // between the items.
                    layoutParams.weight = 1;
                    optionContainer.addView(itemTextView, layoutParams);
                }
            }
        }
    }

    private void resetTextColors() {
        if (optionContainer == null) return;
        int childCount = optionContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = optionContainer.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(normalTextColor);
                }
            }
        }
    }

    public void setOptions(List<TextOption> list) {
        // A null list is ignored and keeps the current options; otherwise the entries are copied
        // into the internal list.
        if (list == null) return;
        clearOptions();
        options.addAll(list);
    }

    public void clearOptions() {
        // Clears only the data; built views stay until refreshOptions runs.
        options.clear();
    }

    public boolean hasOptions() {
        // Reports on the option list, not on the built row.
        return options != null && options.size() > 0;
    }

    /**
     * 选项
     */
    public static class TextOption {
        public String text;
        public long index;
        public long svid;
        public View.OnClickListener listener;
        public boolean selected;

        public TextOption(String text, long idx, long svid, View.OnClickListener listener) {
            this.text = text;
            this.index = idx;
            this.svid = svid;
            this.listener = listener;
            this.selected = false;
        }

        @Override
        public String toString() {
            return "TextOption{" +
                    "text='" + text + '\'' +
                    ", idx=" + index +
                    ", svid=" + svid +
                    ", listener=" + listener +
                    ", isSelected=" + selected +
                    '}';
        }
    }
}
