/*
 * Builds view animations from a named state and plays several at once. The alpha builder handles
 * showing and hiding. The translate builder handles slides given as fractions of the view's own
 * size. playAnimations merges any number of them into one AnimationSet started on the view. A
 * state that a builder does not handle gives a fixed result, not an exception.
 */
package com.bilibili.bbq.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	public enum AnimationState {
		STATE_SHOW, // 显示状态
		STATE_HIDDEN, // 隐藏状态
		SHOW_FROM_RIGHT, //从右边进入
		SHOW_FROM_TOP, //从上面进入
		SHOW_FROM_LEFT, //从左边进入
		FADE_TO_RIGHT, //向右消失
		FADE_TO_LEFT, //向左消失
		FADE_TO_TOP, //向上消失
		MOVE_TO_TOP, //向上移动
		MOVE_TO_BOTTOM //向下移动
	}

	/**
	 * Only STATE_SHOW and STATE_HIDDEN get a real range. Any other state gives 0 to 0, so the view
	 * stays fully transparent for the whole run and, with fillAfter, after it ends.
	 */
	public static Animation createAlphaAnimation(AnimationState animationState, long durationMs) {
		float startAlpha;
		float endAlpha;
		if (animationState == AnimationState.STATE_SHOW) {
			startAlpha = 0;
			endAlpha = 1;
		} else if (animationState == AnimationState.STATE_HIDDEN) {
			startAlpha = 1;
			endAlpha = 0;
		} else {
			startAlpha = 0;
			endAlpha = 0;
		}
		AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
		animation.setDuration(durationMs);
		animation.setFillAfter(true); // 保持停留在动画结束的状态
		return animation;
	}

	public static Animation createTranslateAnimation(AnimationState animationState, long durationMs) {
		float fromXValue;
		float toXValue;
		float fromYValue;
		float toYValue;

		// RELATIVE_TO_SELF makes each value a fraction of the view's own size. On a view 300 px
		// tall, SHOW_FROM_TOP starts 0.1 * 300 = 30 px above its place and slides down to it.
		if (animationState == AnimationState.SHOW_FROM_TOP) {
			fromYValue = -0.1f;
			toYValue = 0;
			fromXValue = 0;
			toXValue = 0;
		} else if (animationState == AnimationState.SHOW_FROM_LEFT) {
			fromYValue = 0;
			toYValue = 0;
			fromXValue = -0.5f;
			toXValue = 0;
		} else if (animationState == AnimationState.SHOW_FROM_RIGHT) {
			fromYValue = 0;
			toYValue = 0;
			fromXValue = 0.5f;
			toXValue = 0;
		} else if (animationState == AnimationState.FADE_TO_RIGHT) {
			fromYValue = 0;
			toYValue = 0;
			fromXValue = 0;
			toXValue = 1;
		} else if (animationState == AnimationState.FADE_TO_TOP) {
			fromYValue = 0;
			toYValue = -0.1f;
			fromXValue = 0;
			toXValue = 0;
		} else if (animationState == AnimationState.FADE_TO_LEFT) {
			fromYValue = 0;
			toYValue = 0;
			fromXValue = 0;
			toXValue = -1;
		} else if (animationState == AnimationState.MOVE_TO_TOP) {
			fromYValue = 0;
			toYValue = -1;
			fromXValue = 0;
			toXValue = 0;
		} else if (animationState == AnimationState.MOVE_TO_BOTTOM) {
			fromYValue = 0;
			toYValue = 1;
			fromXValue = 0;
			toXValue = 0;
		} else {
			fromYValue = 0;
			toYValue = 0;
			fromXValue = 0;
			toXValue = 0;
		}
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				fromXValue,
				Animation.RELATIVE_TO_SELF,
				toXValue,
				Animation.RELATIVE_TO_SELF,
				fromYValue,
				Animation.RELATIVE_TO_SELF,
				toYValue);
		animation.setDuration(durationMs);
		return animation;
	}

	/**
	 * AnimationSet(true) makes all children share the set's interpolator. The set's duration is
	 * never set, so each child keeps its own. An empty argument list starts an empty set.
	 */
	public static void playAnimations(View view, Animation... animations) {
		AnimationSet animationSet = new AnimationSet(true);
		for (Animation animation : animations) {
			animationSet.addAnimation(animation);
		}
		view.startAnimation(animationSet);
	}
}
