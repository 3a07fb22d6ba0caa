/*
 * Picks a slide-in or slide-out animation resource for a picker's gravity, and only Gravity.BOTTOM
 * has one.
 */
package app.common;

import android.view.Gravity;

public class AnimationUtils {

    public static int getAnimationStyle(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.pickerview_slide_in_bottom : R.anim.pickerview_slide_out_bottom;
            // Every other gravity, including the CENTER default in PickerOptions, returns -1
            // rather than an animation resource id.
            default:
                return -1;
        }
    }
}
