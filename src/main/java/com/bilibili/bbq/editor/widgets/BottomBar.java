/*
 * Bottom bar view with a left tab (0), a right tab (1), an optional interactive tab (2) and a
 * new-message badge. A tab shows as active through its icon's enabled state and its text's
 * selected state, and the interactive icon is also dimmed to half alpha when inactive. Clicks on a
 * tab's container move the selection and then notify the tab listener. While
 * setViewInteractiveVideoEnable(false) is in effect, a click on the interactive tab can go to a
 * separate listener instead.
 */
package com.bilibili.bbq.editor.widgets;

import com.bilibili.qing.R;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import tv.danmaku.android.log.BLog;

public class BottomBar extends LinearLayout {
    private OnTabChangeListener tabChangeListener;
    private OnInteractiveClickListener interactiveClickListener;

    View leftContainer;
    View rightContainer;
    View layoutView;
    private View interactiveContainer;
    private TextView rightTextView;
    private TextView leftTextView;
    private TextView interactiveTextView;
    private ImageView newMsgIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView interactiveIcon;
    /**
     * Starts true, so the interactive tab behaves like the other two until it is disabled.
     */
    private boolean interactiveEnabled = true;

    public BottomBar(Context context) {
        super(context);
        inflateViews(context);
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
    }

    /**
     * Every constructor runs this before any other method, because the select and setter methods
     * dereference the views found here. Click listeners sit on the containers, so a tap anywhere
     * in a tab's container counts.
     */
    private void inflateViews(Context context) {
        View root = LayoutInflater.from(context).inflate(
                R.layout.bili_app_layout_bottom_bar, this, true);
        layoutView = root.findViewById(R.id.layout);
        leftContainer = root.findViewById(R.id.lv_left);
        rightContainer = root.findViewById(R.id.lv_right);
        interactiveContainer = root.findViewById(R.id.lv_interactiveVideo);
        leftIcon = (ImageView) root.findViewById(R.id.iv_left);
        rightIcon = (ImageView) root.findViewById(R.id.iv_right);
        interactiveIcon = (ImageView) root.findViewById(R.id.iv_interactiveVideo);
        leftTextView = (TextView) root.findViewById(R.id.tv_left);
        rightTextView = (TextView) root.findViewById(R.id.tv_right);
        interactiveTextView = (TextView) root.findViewById(R.id.tv_interactiveVideo);
        newMsgIcon = (ImageView) root.findViewById(R.id.new_msg);
        selectLeftTab();
        leftContainer.setOnClickListener(v -> {
            setCurrentTab(0);
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(0);
            }
        });
        rightContainer.setOnClickListener(v -> {
            setCurrentTab(1);
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(1);
            }
        });
        // There are two paths. If interactiveEnabled is false and a click listener is set, only
        // onInteractiveClick runs and the selection stays as it was. In every other case,
        // including disabled with no listener, the tab is selected as index 2 and the tab listener
        // is told.
        interactiveContainer.setOnClickListener(v -> {
            if (!interactiveEnabled && interactiveClickListener != null) {
                interactiveClickListener.onInteractiveClick();
            } else {
                setCurrentTab(2);
                if (tabChangeListener != null) {
                    tabChangeListener.onTabSelected(2);
                }
            }
        });
    }

    /**
     * Simulates a user tap, so the right tab becomes selected and the tab listener receives 1.
     * Nothing happens if the container was not found.
     */
    public void clickRightTab() {
        if (rightContainer != null) {
            rightContainer.performClick();
        }
    }

    /**
     * Each select method writes the state of every tab, so exactly one ends up active. The left
     * and right variants call resetInteractiveTab to dim the interactive tab.
     */
    private void selectLeftTab() {
        leftIcon.setEnabled(true);
        leftTextView.setSelected(true);
        rightIcon.setEnabled(false);
        rightTextView.setSelected(false);
        resetInteractiveTab();
    }

    private void selectRightTab() {
        leftIcon.setEnabled(false);
        leftTextView.setSelected(false);
        rightIcon.setEnabled(true);
        rightTextView.setSelected(true);
        resetInteractiveTab();
    }

    /**
     * Public, so callers can dim the interactive tab directly. It does not touch the left or right
     * tab, so after an outside call no tab may look active.
     */
    public void resetInteractiveTab() {
        interactiveIcon.setEnabled(false);
        interactiveIcon.setAlpha(0.5f);
        interactiveTextView.setSelected(false);
    }

    /**
     * Sets alpha back to full, undoing the 0.5 applied by resetInteractiveTab.
     */
    private void selectInteractiveTab() {
        leftIcon.setEnabled(false);
        leftTextView.setSelected(false);
        rightIcon.setEnabled(false);
        rightTextView.setSelected(false);
        interactiveIcon.setAlpha(1f);
        interactiveIcon.setEnabled(true);
        interactiveTextView.setSelected(true);
    }


    @Override
    public void setBackgroundColor(int color) {
        layoutView.setBackgroundColor(color);
    }

    /**
     * Out-of-range values are logged and ignored. The listener is not called, so this is for
     * programmatic selection.
     */
    public void setCurrentTab(int position) {
        if (position < 0 || position > 2) {
            BLog.e("BottomBar", "invoke error,out of position!");
            return;
        }
        switch (position) {
            case 0:
                selectLeftTab();
                break;
            case 1:
                selectRightTab();
                break;
            case 2:
                selectInteractiveTab();
                break;
            default:
                break;
        }
    }

    public void setNew(boolean isNew){
        newMsgIcon.setVisibility(isNew ? VISIBLE : GONE);
    }

    public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * Hiding the tab does not change which tab is selected.
     */
    public void setShowInteractive(boolean isVisible) {
        interactiveContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public View getInteractiveView() {
        return interactiveContainer;
    }

    /**
     * Read only when the interactive tab is clicked; it does not change how the tab looks.
     */
    public void setViewInteractiveVideoEnable(boolean isEnabled) {
        interactiveEnabled = isEnabled;
    }

    public void setBottomRightClickListener(OnInteractiveClickListener interactiveClickListener) {
        this.interactiveClickListener = interactiveClickListener;
    }

    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }

    public interface OnInteractiveClickListener {
        void onInteractiveClick();
    }

}
