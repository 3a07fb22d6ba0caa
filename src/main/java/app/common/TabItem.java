/*
 * Abstract base for one tab; subclasses do all of the drawing. The only shared code is the
 * three-argument constructor, which each subclass must call.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

/**
 * One tab of TabStripLayout: shows its checked state, a badge count or dot, a title and icons.
 */
public abstract class TabItem extends FrameLayout {
    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * isSwitchFragment is passed through for the subclass to use.
     */
    public abstract void setChecked(boolean checked, boolean isSwitchFragment);

    /**
     * Badge as a count; setHasMessage is the plain dot form.
     */
    public abstract void setMessageNumber(int number);

    public abstract void setHasMessage(boolean hasMessage);

    public abstract void setTitle(String title);

    public abstract String getTitle();

    public abstract void setDefaultDrawable(Drawable drawable);

    public abstract void setSelectedDrawable(Drawable drawable);

    public abstract void setTextDefaultColor(@ColorInt int color);

    public abstract void setTextCheckedColor(@ColorInt int color);
}
