/*
 * Builds view animations for simple show, hide and slide effects and starts several together on a
 * view. An AnimationState picks the alpha range in createFadeAnimation or the translation deltas
 * in createTranslateAnimation, while rotation takes explicit angles. startAnimationSet plays the
 * given animations at once as one set.
 */
package com.bilibili.bbq.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 效果动画
 */
public class AnimationUtil {
    /**
     * The fade factory reads only STATE_SHOW and STATE_HIDDEN and the translate factory only the
     * others, so a state passed to the wrong one gives alpha 0 to 0 or no movement.
     */
    public enum AnimationState {
        STATE_SHOW, STATE_HIDDEN,SHOW_FROM_RIGHT,SHOW_FROM_TOP, SHOW_FROM_LEFT, FADE_TO_RIGHT, FADE_TO_LEFT, FADE_TO_TOP, MOVE_TO_TOP,MOVE_TO_BOTTOM;
    }

    /**
     *
     * 创建透明度动画</br>
     *          show state -> 0f to 1f</br>
     *          hidden state -> 1f to 0f</br>
     *          other states -> 0f to 0f
     *
     * **/
    public static Animation createFadeAnimation(AnimationState state,long durationMillis) {
        // other states keep alpha at 0f
        float fromAlpha = state == AnimationState.STATE_HIDDEN ? 1f : 0f;
        // E.g. STATE_SHOW gives 0 to 1 and STATE_HIDDEN gives 1 to 0.
        float toAlpha = state == AnimationState.STATE_SHOW ? 1f : 0f;

        AlphaAnimation mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        mAlphaAnimation.setDuration(durationMillis);
        // Keeps the final alpha after the animation ends, so a hidden view stays transparent
        // though its visibility is unchanged.
        mAlphaAnimation.setFillAfter(true);
        return mAlphaAnimation;
    }

    /**
     *创建位移动画
     *
     * */
    public static Animation createTranslateAnimation(AnimationState state, long durationMillis) {
        // STATE_SHOW and STATE_HIDDEN match no branch and keep all deltas at zero.
        float fromXDelta = 0.0f, toXDelta = 0.0f, fromYDelta = 0.0f, toYDelta = 0.0f;
        TranslateAnimation translateAnimation = null;
        if (state == AnimationState.SHOW_FROM_TOP) {
            fromXDelta = 0.0f;
            toXDelta = 0.0f;
            fromYDelta = -0.1f;
            toYDelta = 0.0f;
        } else if (state == AnimationState.SHOW_FROM_LEFT) {
            fromXDelta = -0.5f;
            toXDelta = 0.0f;
            fromYDelta = 0.0f;
            toYDelta = 0.0f;
        } else if (state == AnimationState.SHOW_FROM_RIGHT) {
            fromXDelta = 0.5f;
            toXDelta = 0.0f;
            fromYDelta = 0.0f;
            toYDelta = 0.0f;
        } else if (state == AnimationState.FADE_TO_RIGHT) {
            fromXDelta = 0.0f;
            toXDelta = 1.0f;
            fromYDelta = 0.0f;
            toYDelta = 0.0f;
        } else if (state == AnimationState.FADE_TO_TOP) {
            fromXDelta = 0.0f;
            toXDelta = 0.0f;
            fromYDelta = 0.0f;
            toYDelta = -0.1f;
        } else if (state == AnimationState.FADE_TO_LEFT) {
            fromXDelta = 0.0f;
            toXDelta = -1f;
            fromYDelta = 0.0f;
            toYDelta = 0.0f;
        } else if (state == AnimationState.MOVE_TO_TOP){
            fromXDelta = 0.0f;
            toXDelta = 0.0f;
            fromYDelta = 0.0f;
            toYDelta = -1f;
        }else if (state == AnimationState.MOVE_TO_BOTTOM){
            fromXDelta = 0.0f;
            toXDelta = 0.0f;
            fromYDelta = 0.0f;
            toYDelta = 1f;
        }

        // RELATIVE_TO_SELF scales each delta by the view's own width or height, e.g. MOVE_TO_TOP
        // on a 200 px tall view moves it 200 px up and SHOW_FROM_TOP starts it 20 px up; no
        // fill-after is set, so the view returns to its place when done.
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF,
                toYDelta);
        translateAnimation.setDuration(durationMillis);
        return translateAnimation;
    }


    /**
     * 创建旋转动画
     *
     * */
    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, long durationMillis) {
        // The pivot at 0.5, 0.5 of the view's own size is its center; the final angle is kept, and
        // the accelerate interpolator starts slow and speeds up.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(durationMillis);
        rotate.setInterpolator(new AccelerateInterpolator());
        return rotate;
    }
    public static void startAnimationSet(View view,Animation...animations){
        // Passing true makes the set's interpolator replace each child's, so the rotation's
        // accelerate interpolator does not apply inside a set.
        AnimationSet animationSet = new AnimationSet(true);
        for (Animation animation:animations){
            animationSet.addAnimation(animation);
        }
        view.startAnimation(animationSet);
    }
}
