/*
 * Three-tab bottom bar view that inflates its own layout into itself and tracks which of three
 * text tabs, indexed 0 to 2, is selected through each TextView's selected state. A click on a tab
 * first moves the selection and then notifies the single registered listener with the tab index,
 * while setCurrentTab changes the selection without notifying anyone. The left tab is selected as
 * soon as the views are inflated.
 */
package com.bilibili.bbq.editor.test;

import com.bilibili.qing.R;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import tv.danmaku.android.log.BLog;

public class BottomBar extends LinearLayout {
    private OnTabSelectedListener tabChangeListener;
    View leftContainer;
    View centerContainer;
    View rightContainer;

    View layoutView;
    private TextView leftTextView;
    private TextView centerTextView;
    private TextView rightTextView;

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
     * Every constructor calls this, so the child views exist before any other method runs. Passing
     * true attaches the inflated layout to this bar as its content. The left tab is selected
     * before the listeners are set, so a new bar starts on index 0.
     */
    private void inflateViews(Context context) {
        View root = LayoutInflater.from(context).inflate(
                R.layout.bili_app_activity_videoedit_cature_bottom_bar, this, true);

        layoutView = root.findViewById(R.id.layout);
        leftContainer = root.findViewById(R.id.lv_left);
        centerContainer=root.findViewById(R.id.lv_center);
        rightContainer = root.findViewById(R.id.lv_right);

        leftTextView = (TextView) root.findViewById(R.id.tv_left);
        centerTextView=(TextView)root.findViewById(R.id.tv_center);
        rightTextView = (TextView) root.findViewById(R.id.tv_right);

        selectLeftTab();
        // Each handler updates the highlight before calling the listener, so the listener already
        // sees the new selection. With no listener set, clicks still switch the highlight.
        leftTextView.setOnClickListener(v -> {
            setCurrentTab(0);
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(0);
            }
        });
        centerTextView.setOnClickListener(v -> {
            setCurrentTab(1);
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(1);
            }
        });
        rightTextView.setOnClickListener(v -> {
            setCurrentTab(2);
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(2);
            }
        });
    }

    /**
     * All three are cleared before one is set, so at most one tab shows as selected.
     */
    private void clearSelection(){
        leftTextView.setSelected(false);
        centerTextView.setSelected(false);
        rightTextView.setSelected(false);
    }

    private void selectLeftTab() {
        clearSelection();
        leftTextView.setSelected(true);
    }

    private void selectCenterTab(){
        clearSelection();
        centerTextView.setSelected(true);
    }

    private void selectRightTab() {
        clearSelection();
        rightTextView.setSelected(true);
    }

    /**
     * Colours the inner view with id layout rather than this LinearLayout, so the colour lands on
     * the inflated content.
     */
    @Override
    public void setBackgroundColor(int color) {
        layoutView.setBackgroundColor(color);
    }

    /**
     * Accepts 0 (left), 1 (center) or 2 (right). Any other value, for example 3 or -1, is logged
     * as an error and leaves the selection unchanged. The listener is not called here.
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
                selectCenterTab();
                break;
            case 2:
                selectRightTab();
                break;
            default:
                break;
        }
    }

    public void setOnTabChangeListener(OnTabSelectedListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
