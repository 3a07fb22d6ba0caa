/*
 * Plays a Lottie follow animation inside a wrapper view and changes the wrapper's width around it.
 * Both play methods load the same asset, and they start it only while the animation view is not
 * GONE. One hides the view when the animation ends. The other waits 200 ms after the end, then
 * fades the view out while shrinking the wrapper by a fixed step. shrinkWrapper and growWrapper
 * apply the same step at once, keyed on the animation view's alpha and visibility.
 */
package app.common

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView

class FollowAnimationController {

    private val topFollowAnimation: LottieAnimationView?
    private val videoFollow: View?
    private val context: Context?
    private var mFollowWidth: Int

    constructor(context: Context?, wrapperView: View?, followAnimation: LottieAnimationView?) {
        this.context = context
        this.videoFollow = wrapperView
        this.topFollowAnimation = followAnimation
        // The width step is 24 dp converted by DensityUtils, fixed at construction; every width
        // change below adds or subtracts exactly this amount.
        this.mFollowWidth = DensityUtils.dip2px(context, 24.0f)
    }

    fun playFollowAnimation() {
        // Missing collaborators make the call a silent no-op, so the controller may be built with
        // nulls.
        if (context == null || videoFollow == null) return
        if (topFollowAnimation == null || topFollowAnimation == null) return

        // Both end paths set the view to GONE, so a finished animation is not played again by
        // either method.
        if (topFollowAnimation!!.visibility == View.GONE) return
        topFollowAnimation!!.setAnimation("follow.json")
        topFollowAnimation!!.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) { }
            override fun onAnimationEnd(animation: Animator) {
                topFollowAnimation!!.visibility = View.GONE
            }
            override fun onAnimationCancel(animation: Animator) { }
            override fun onAnimationStart(animation: Animator) { }
        })
        topFollowAnimation!!.setFailureListener { throwable ->
            // Animation load failures are ignored
        }
        topFollowAnimation!!.playAnimation()
    }

    fun playFollowAnimationWithDelay() {
        if (context == null || videoFollow == null) return
        if (topFollowAnimation == null || topFollowAnimation == null) return

        if (topFollowAnimation!!.visibility == View.GONE) return
        topFollowAnimation!!.setAnimation("follow.json")
        topFollowAnimation!!.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) { }
            override fun onAnimationEnd(animation: Animator) {
                if (videoFollow != null) {
                    // Posting on the wrapper runs the collapse 200 ms after the Lottie animation
                    // ends, on that view's thread.
                    videoFollow!!.postDelayed({ animateWidthCollapse() }, 200)
                }
            }
            override fun onAnimationCancel(animation: Animator) { }
            override fun onAnimationStart(animation: Animator) { }
        })
        topFollowAnimation!!.setFailureListener { throwable ->
            // Animation load failures are ignored
        }
        topFollowAnimation!!.playAnimation()
    }

    private fun animateWidthCollapse() {
        if (context == null || videoFollow == null) return
        if (topFollowAnimation == null) return
        if (topFollowAnimation == null || topFollowAnimation!!.visibility == View.GONE) return
        val finalWidth: Int = mFollowWidth
        // The start width is read once, so every frame works from the same base: with a start of
        // 300 px and a step of 72 px, progress 0.5 gives 300 − 36 = 264 px.
        val initialWidth: Int = videoFollow!!.width
        val animator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        // Fades the follow animation out while shrinking the wrapper by its width
        animator.addUpdateListener { valueAnimator ->
            val progress: Float = valueAnimator.animatedValue as Float
            var newWidth: Int = (initialWidth - finalWidth * progress).toInt()
            topFollowAnimation!!.alpha = 1 - progress
            // The last frame pins the width to start minus step exactly, avoiding float
            // truncation. It also hides the view, so shrinkWrapper and both play methods skip it
            // afterward.
            if (progress == 1.0f) {
                topFollowAnimation!!.visibility = View.GONE
                newWidth = initialWidth - finalWidth
            }
            videoFollow?.let {
                val layoutParams: ViewGroup.LayoutParams? = it.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = newWidth
                    // Setting the layout params back on the view is what makes it lay out again
                    // with the new width.
                    videoFollow?.layoutParams = layoutParams
                }
            }
        }
        animator.start()
    }

    /**
     * This applies the collapsed width at once, but only while the animation is shown at full
     * alpha and the wrapper has a measured width above 0; for example, 300 px becomes 228 px with
     * a 72 px step.
     */
    fun shrinkWrapper() {
        if (context == null || videoFollow == null) return
        if (topFollowAnimation == null) return
        if (topFollowAnimation == null || topFollowAnimation!!.visibility == View.GONE) return
        val layoutParams: ViewGroup.LayoutParams? = videoFollow?.layoutParams
        if (layoutParams == null) return
        val currentWidth: Int = videoFollow?.width ?: 0
        if ((topFollowAnimation?.alpha ?: 0.0f) >= 1.0f && currentWidth > 0) {
            layoutParams.width = currentWidth - mFollowWidth
            videoFollow?.layoutParams = layoutParams
        }
    }

    /**
     * This restores the step only when the animation view is not VISIBLE and its alpha is 0. That
     * holds after animateWidthCollapse, but not after playFollowAnimation, which hides the view at
     * alpha 1 and never shrank the wrapper.
     */
    fun growWrapper() {
        if (context == null || videoFollow == null) return
        if (topFollowAnimation == null) return
        if (topFollowAnimation!!.visibility == View.VISIBLE) return
        val layoutParams: ViewGroup.LayoutParams? = videoFollow?.layoutParams
        if (layoutParams == null) return
        val currentWidth: Int = videoFollow?.width ?: 0
        if ((topFollowAnimation?.alpha ?: 0.0f) <= 0.0f && currentWidth > 0) {
            layoutParams.width = currentWidth + mFollowWidth
            videoFollow?.layoutParams = layoutParams
        }
    }
}
