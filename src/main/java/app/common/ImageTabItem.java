/*
 * A tab strip item that shows an icon instead of a title. It stacks a selected and an unselected
 * image with a message badge, and switches between the images by alpha and scale. setChecked
 * either animates the switch or sets its end state at once. The checked flag it records decides
 * which image the drawable setters may change. The title and text-colour calls throw instead of
 * doing anything.
 */
package app.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.bilibili.bbq.baseui.widget.tabstrip.view.RoundMessageView;

public class ImageTabItem extends TabItem {

    protected final ImageView selectedIcon;
    protected final ImageView unselectedIcon;
    protected final RoundMessageView messageView;
    /**
     * Kept so a new switch can end a still-running one before starting its own.
     */
    private AnimatorSet animatorSet;
    /**
     * Last state passed to setChecked; false until the first call.
     */
    private boolean checked;

    public ImageTabItem(Context context) {
        this(context, null);
    }

    public ImageTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayout runs from this constructor before a subclass's own fields are set, so an
        // override must return a constant. The layout must define the selected_icon,
        // unselected_icon and messages ids.
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        selectedIcon = findViewById(R.id.selected_icon);
        unselectedIcon = findViewById(R.id.unselected_icon);
        messageView = findViewById(R.id.messages);
    }

    protected int getLayout() {
        return R.layout.bbq_tabstrip_icon;
    }

    /**
     * The unselected image comes first in the arguments and the selected one second.
     */
    public void setIcons(@DrawableRes int defaulIcon, @DrawableRes int selectedIcon) {
        this.selectedIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), selectedIcon));
        this.unselectedIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), defaulIcon));
    }

    @Override
    public void setTitle(String title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setChecked(boolean checked, boolean isSwitchFragment) {
        this.checked = checked;

        if (isSwitchFragment) {
            // A running set is ended, which snaps its animators to their end values, and each
            // animated switch plays its animators in a new set.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.end();
            }
            animatorSet = new AnimatorSet();
            if (checked) {
                // The incoming icon starts at 0.7 scale so it grows into place. The outgoing icon
                // fades and shrinks during the first 200 ms. The incoming one, delayed 200 ms,
                // fades in and grows over the next 200 ms, about 400 ms in all.
                selectedIcon.setScaleX(0.7f);
                selectedIcon.setScaleY(0.7f);

                ObjectAnimator offAlpha = ObjectAnimator.ofFloat(unselectedIcon, View.ALPHA, 0f);
                ObjectAnimator offScalex = ObjectAnimator.ofFloat(unselectedIcon, View.SCALE_X, 0.7f);
                ObjectAnimator offScaley = ObjectAnimator.ofFloat(unselectedIcon, View.SCALE_Y, 0.7f);

                ObjectAnimator onAlpha = ObjectAnimator.ofFloat(selectedIcon, View.ALPHA, 1f);
                ObjectAnimator onScalex = ObjectAnimator.ofFloat(selectedIcon, View.SCALE_X, 1f);
                ObjectAnimator onScaley = ObjectAnimator.ofFloat(selectedIcon, View.SCALE_Y, 1f);
                onAlpha.setStartDelay(200);
                onScalex.setStartDelay(200);
                onScaley.setStartDelay(200);
                animatorSet.setDuration(200);
                animatorSet.playTogether(offAlpha, offScalex, offScaley, onAlpha, onScalex, onScaley);
                animatorSet.start();
            } else {
                // A checked switch shrank the unselected icon to 0.7, so its scale is reset before
                // it fades back in over 100 ms.
                unselectedIcon.setScaleX(1f);
                unselectedIcon.setScaleY(1f);
                ObjectAnimator onAlpha = ObjectAnimator.ofFloat(unselectedIcon, View.ALPHA, 1f);
                ObjectAnimator offAlpha = ObjectAnimator.ofFloat(selectedIcon, View.ALPHA, 0f);
                animatorSet.setDuration(100);
                animatorSet.playTogether(onAlpha, offAlpha);
                animatorSet.start();
            }
        } else {
            // Without a switch the end state is set directly: the shown icon is full size and
            // opaque, and the other is transparent.
            if (checked) {
                selectedIcon.setScaleX(1f);
                selectedIcon.setScaleY(1f);
                selectedIcon.setAlpha(1f);
                unselectedIcon.setAlpha(0);
            } else {
                unselectedIcon.setScaleX(1f);
                unselectedIcon.setScaleY(1f);
                unselectedIcon.setAlpha(1f);
                selectedIcon.setAlpha(0);
            }
        }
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
    public void setTextDefaultColor(@ColorInt int color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTextCheckedColor(@ColorInt int color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDefaultDrawable(Drawable drawable) {
        // Applied only while unchecked; the drawable is not kept for later.
        if (!checked) {
            unselectedIcon.setImageDrawable(drawable);
        }
    }

    @Override
    public void setSelectedDrawable(Drawable drawable) {
        // Applied only while checked; the drawable is not kept for later.
        if (checked) {
            selectedIcon.setImageDrawable(drawable);
        }
    }
}
