/*
 * A tab strip item with a title, a message badge and an icon view. The icon plays a one-shot
 * Lottie animation when the tab is checked and shows a static default drawable when unchecked. The
 * setters store colours, drawables and the animation name, which mostly take effect on the next
 * setChecked. The recorded checked flag decides whether a drawable setter also updates the icon at
 * once.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.bilibili.bbq.baseui.widget.lottie.LottieAnimationView;
import com.bilibili.bbq.baseui.widget.tabstrip.view.RoundMessageView;

public class LottieTabItem extends TabItem {
    /**
     * Defaults used until setTextColors or the single-colour setters replace them.
     */
    private int defaultTextColor = Color.parseColor("#C8C9CF");
    private int checkedTextColor = Color.parseColor("#2C2F35");

    private final RoundMessageView messageView;
    private final LottieAnimationView lottieView;
    private final TextView titleView;

    private Drawable defaultDrawable;
    private Drawable selectedDrawable;

    /**
     * Animation name loaded each time the tab is checked; setting it alone plays nothing.
     */
    private String lottieFile;

    private boolean checked;

    public LottieTabItem(Context context) {
        this(context, null);
    }

    public LottieTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.bbq_tabstrip_normal, this, true);
        lottieView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.messages);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return LottieTabItem.class.getName();
    }

    /**
     * Stores both drawables without displaying them; the default appears on the next uncheck.
     */
    public void setDrawablesAndTitle(@DrawableRes int defaulIcon, @DrawableRes int selectedIcon, String title) {
        defaultDrawable = ContextCompat.getDrawable(getContext(), defaulIcon);
        selectedDrawable = ContextCompat.getDrawable(getContext(), selectedIcon);
        titleView.setText(title);
    }

    /**
     * Takes effect on the next setChecked; the title keeps its current colour until then.
     */
    public void setTextColors(@ColorInt int defaultTextColor, @ColorInt int checkedTextColor) {
        this.defaultTextColor = defaultTextColor;
        this.checkedTextColor = checkedTextColor;
    }

    public void setLottieAnimation(String lottie) {
        lottieFile = lottie;
    }

    /**
     * isSwitchFragment is ignored. Checking cancels any run in progress and replays the animation
     * once from its start.
     */
    @Override
    public void setChecked(boolean checked, boolean isSwitchFragment) {
        if (checked) {
            if (lottieView.isAnimating()) {
                lottieView.cancelAnimation();
            }
            lottieView.setAnimation(lottieFile);
            lottieView.setRepeatCount(0);
            lottieView.playAnimation();

            titleView.setTextColor(checkedTextColor);
        } else {
            // Unchecking replaces the animation with the static default drawable.
            lottieView.setImageDrawable(defaultDrawable);
            titleView.setTextColor(defaultTextColor);
        }
        this.checked = checked;
    }

    @Override
    public void setMessageNumber(int number) {
        messageView.setMessageNumber(number);
    }

    @Override
    public void setHasMessage(boolean hasMessage) {
        messageView.setHasMessage(hasMessage);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setDefaultDrawable(Drawable defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
        if (!checked) {
            lottieView.setImageDrawable(this.defaultDrawable);
        }
    }

    @Override
    public void setSelectedDrawable(Drawable selectedDrawable) {
        // Shown at once only while checked; otherwise it is only stored, since setChecked(true)
        // plays the animation instead.
        this.selectedDrawable = selectedDrawable;
        if (checked) {
            lottieView.setImageDrawable(this.selectedDrawable);
        }
    }

    @Override
    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    public void setTextDefaultColor(@ColorInt int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }



    @Override
    public void setTextCheckedColor(@ColorInt int checkedTextColor) {
        this.checkedTextColor = checkedTextColor;
    }
}
