/*
 * A toolbar that shows its title in a child TextView from the layout instead of the built-in
 * title. The constructor reads title text appearance and color from the Toolbar attributes.
 * onFinishInflate then finds that child, applies those values, and sets a back navigation icon.
 * The title setters route to the child, and navigation clicks go to one listener.
 */
package com.bilibili.bbq.web.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintToolbar;

public class WebToolBar extends TintToolbar {

    private TextView titleView;
    private int titleTextAppearance;
    private int titleTextColor;

    public WebToolBar(Context context) {
        this(context, null);
    }

    public WebToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styles resolve against the toolbarStyle theme attribute, not the defStyleAttr passed to
        // the constructor.
        readToolbarAttributes(attrs, R.attr.toolbarStyle);
    }

    private void readToolbarAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Toolbar,
                defStyleAttr, 0);
        if (a != null) {
            titleTextAppearance = a.getResourceId(R.styleable.Toolbar_titleTextAppearance, 0);
            // An unset color falls back to the primary dark text color, so the check in
            // onFinishInflate skips only a resolved value of 0.
            titleTextColor = a.getColor(R.styleable.Toolbar_titleTextColor, getContext().getResources().getColor(R.color.bbq_text_color_primary_dark));
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        if (titleView != null) {
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            if (titleTextAppearance != 0) {
                titleView.setTextAppearance(getContext(), titleTextAppearance);
            }
            if (titleTextColor != 0) {
                titleView.setTextColor(titleTextColor);
            }
        } else {
            // Inflation fails when the layout has no tv_toolbar_title child.
            throw new RuntimeException("Title view can't set to be null");
        }
        setNavigationIcon(R.drawable.bbq_baseui_nav_back);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Until inflation finishes, titleView is null, so a title set then is dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        // Unlike setTitle, this dereferences titleView directly, so it needs inflation to have
        // finished.
        titleTextColor = color;
        titleView.setTextColor(color);
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        titleTextAppearance = resId;
        titleView.setTextAppearance(context, resId);
    }

    private OnBBQWebClickListener webClickListener;

    public void setOnBBQWebClickListener(OnBBQWebClickListener webClickListener) {
        this.webClickListener = webClickListener;
        // The lambda reads the field when the click happens, so it uses the listener stored at
        // that time.
        setNavigationOnClickListener(v -> this.webClickListener.onBackClick());

    }

    public interface OnBBQWebClickListener {
        void onBackClick();
    }
}
