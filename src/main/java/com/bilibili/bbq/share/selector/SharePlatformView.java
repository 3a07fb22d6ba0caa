/*
 * Text view that shows a platform's icon as its top compound drawable. It scales the icon to fit
 * within the icon_width and icon_height values from the share_platform_bbq attributes, keeping the
 * icon's aspect ratio. Scaling runs in the constructor and again after setTopIcon. setIconWidth
 * and setIconHeight only store values, which take effect on the next setTopIcon.
 */
package com.bilibili.bbq.share.selector;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;


public class SharePlatformView extends AppCompatTextView {
    /**
     * A value of -1 means no size is set. applyIconSize does nothing until both width and height
     * are positive.
     */
    private float iconWidth = -1;
    private float iconHeight = -1;
    /**
     * Stays 0 until a scale other than 1 is applied, and getmIconHeight returns this value.
     */
    private float scaledIconHeight;

    public SharePlatformView(Context context) {
        this(context, null);
    }

    public SharePlatformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePlatformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        applyIconSize();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.share_platform_bbq);

        iconWidth = a.getDimension(R.styleable.share_platform_bbq_icon_width, -1);
        iconHeight = a.getDimension(R.styleable.share_platform_bbq_icon_height, -1);
        a.recycle();
    }

    private void applyIconSize() {
        if (iconWidth <= 0 || iconHeight <= 0) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable top = drawables[1];
        if (top == null) {
            return;
        }

        float orgWidth = top.getIntrinsicWidth();
        float orgHeight = top.getIntrinsicHeight();
        // Takes the smaller ratio so the icon fits inside both bounds. For example, a 96x64
        // drawable in a 48x48 box gives min(0.5, 0.75) = 0.5 and bounds of 48x32.
        float ratio = Math.min(iconWidth / orgWidth, iconHeight / orgHeight);
        // An exact ratio of 1 keeps the drawable's intrinsic bounds, and scaledIconHeight is left
        // unchanged.
        if (ratio == 1.d) {
            return;
        }

        scaledIconHeight = orgHeight * ratio;
        top.setBounds(0, 0, (int) (orgWidth * ratio), (int) scaledIconHeight);
        setCompoundDrawables(drawables[0], top, drawables[2], drawables[3]);
    }

    public void setTopIcon(int iconResId) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable top = getResources().getDrawable(iconResId);

        // Sets intrinsic bounds first, so applyIconSize starts from the drawable's natural size.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], top, drawables[2], drawables[3]);

        applyIconSize();
    }

    public void setIconWidth(float iconWidth) {
        this.iconWidth = iconWidth;
    }

    public void setIconHeight(float iconHeight) {
        this.iconHeight = iconHeight;
    }

    public float getmIconHeight() {
        return scaledIconHeight;
    }
}
