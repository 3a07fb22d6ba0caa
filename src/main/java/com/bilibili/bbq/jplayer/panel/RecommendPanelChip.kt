/*
 * Extends the base panel chip for the recommend scene with guides driven by playback: a follow
 * pulse, a looping share pulse or a lottie like guide, and a draggable progress guide. onChipEvent
 * counts repeats in guideShowCount and clears guide state on action 2. updateProgress2 reads that
 * count and the played time to decide which guide starts. Flags on currentPageBean.originParam
 * record which guides already ran, so each starts at most once per page, and the ShownIdTracker
 * singleton holds progress guide state outside this instance. onChipMapReady swaps in the inner
 * chip classes below, so later getObj lookups reach them.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.qing.R

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.common.AppInfo
import app.common.ProgressOverlay
import app.common.ShareUtils
import app.common.ShownIdTracker
import app.common.DensityUtils
import app.common.GuideManager
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.widget.TabPaddingView
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.utils.misc.GlobalConfigHelper

// Recommend chip that includes follow and share guide animations.
internal class RecommendPanelChip(currentPageBean: BBQPageBean,
                                  invokerParam: InvokerParam,
                                  invokerType: Int,
                                  isFullscreen: Boolean)
    : PanelChip(ChipScenes.Recommend, currentPageBean, invokerParam, invokerType, isFullscreen) {
    /**
     * Looked up in onViewCreated and null before it, which is why the helpers below use safe
     * calls.
     */
    private var lottieFollowView: View? = null
    private var shareImage: ImageView? = null
    /**
     * Kept so the guides can be cancelled, and so a start call does nothing while its set is still
     * running.
     */
    private var followAnimSet : AnimatorSet? = null
    private var shareAnimSet: AnimatorSet? = null

    /**
     * totalPlayTime adds up the playTime of earlier plays on each action 4. playTime holds the
     * latest playedTime. Both are reset in onFragmentHidden.
     */
    private var totalPlayTime = 0L
    private var playTime = 0L
    private var experimentBean: GlobalConfigHelper.PublicBean.ExperimentBean? = null
    /**
     * Starts at 1, rises on each action 4 of event 2 and goes back to 1 on action 2. The follow or
     * like guide needs 2 or more, the share guide 3 or more.
     */
    private var guideShowCount = 1
    /**
     * Cleared once the 5000 ms threshold is reached, and set again by accumulatePlayTime.
     */
    private var needCheckPlay = true //controls when to check play time for enabling the guide animation.

    override fun onViewCreated(container: View) {
        super.onViewCreated(container)
        container.findViewById<TabPaddingView>(R.id.tab_panel_padding_view)?.setType(4)
        lottieFollowView = container.findViewById(R.id.lottie_follow)
        shareImage = container.findViewById(R.id.iv_share)
        // Read on each view creation; its expId chooses between the follow guide and the like
        // guide in updateProgress2.
        experimentBean = GlobalConfigHelper.getInstance().likeExperiment
    }

    override fun onChipMapReady(chipMap: HashMap<Class<out IChip>, IChip?>) {
        super.onChipMapReady(chipMap)
        chipMap[ChipVideoProgress::class.java] = ChipVideoProgressRecommend()
        // ChipLikeExt is stored under both the ChipLike and ChipLikeExt keys, so getObj lookups
        // by either class return the same instance.
        chipMap[ChipLike::class.java] = ChipLikeExt()
        chipMap[ChipLikeExt::class.java] = chipMap[ChipLike::class.java]
    }

    override fun setFollowLoading(needAnim: Boolean) {
        super.setFollowLoading(needAnim)
        cancelFollowAnim()
    }

    override fun onShareClicked() {
        super.onShareClicked()
        cancelShareAnim()
    }

    override fun onChipEvent(event: Int, action: Int, arg1: Long, arg2: Long) {
        super.onChipEvent(event, action, arg1, arg2)
        // Only event 2 is handled here. Action 4 counts a repeat and adds up the play time; action
        // 2 resets the count and stops every guide.
        if (2 != event)
            return

        if (4 == action){
            ++guideShowCount
            accumulatePlayTime()
        }

        if (2 == action){
            guideShowCount = 1
            cancelFollowAnim()
            cancelShareAnim()
            chipMap.getObj(ChipLikeExt().javaClass)?.clearGuideAnim()
        }
    }

    override fun updateProgress2(state: Int, position: Long, duration: Long, playedTime: Long) {
        super.updateProgress2(state, position, duration, playedTime)
        playTime = playedTime

        // Example: on the second round (count 2), reaching playedTime 3000 starts a guide. A null
        // experiment bean counts as expId "0" and takes the follow branch.
        if (guideShowCount >= 2 && playedTime >= 3000){
            if ((experimentBean?.expId ?: "0") == "0") {
                if (!isFollowGuideDone()) {
                    startFollowGuideAnim()
                }
            } else if (!currentPageBean.originParam.hasShowLikeAnimation) {
                chipMap.getObj(ChipLikeExt().javaClass)?.playGuideAnim()
            }
        }

        // No play-time threshold applies here. startShareAnim sets the shown flag, so later calls
        // skip this block.
        if (guideShowCount >= 3 && !isShareAnimShown()) {
            updateShareIcon()
            startShareAnim()
        }

        // Example: totalPlayTime 3000 plus playTime 2000 reaches 5000, records this svid and stops
        // checking until accumulatePlayTime rearms it. Once the tracker holds two ids, the guide
        // is enabled, and the tracker's enabled flag blocks any further checks.
        if (needCheckPlay && !ShownIdTracker.getInstance().enabled && needShowDraggableProgressBar() && needDragFunction()) {
            if (totalPlayTime + playTime >= 5000L) {
                needCheckPlay = false
                ShownIdTracker.getInstance().addId(currentPageBean?.originParam?.mSvid ?: 0L)
                if (ShownIdTracker.getInstance().idCount >= 2) {
                    setGuideAnimationAvailable(true)
                    ShownIdTracker.getInstance().enabled = true
                }
            }
        }
    }

    /**
     * Called on each action 4. It adds the last play's time to the total, rearms the threshold
     * check, and turns the progress guide off again if it was already enabled.
     */
    private fun accumulatePlayTime(){
        totalPlayTime += playTime
        needCheckPlay = true
        if (ShownIdTracker.getInstance().enabled) {
            setGuideAnimationAvailable(false)
        }
    }

    override fun onFragmentHidden(){
        super.onFragmentHidden()
        totalPlayTime = 0
        playTime = 0
    }

    private fun startFollowGuideAnim() {
        // Also skips when isFollowed is already true, since isFollowGuideDone covers that case.
        if (isFollowGuideDone() || (followAnimSet?.isRunning == true)) {
            return
        }
        val scaleXAnimator = ObjectAnimator.ofFloat(lottieFollowView, View.SCALE_X, 1.0f, 1.2f, 1.0f).setDuration(1000L)
        // repeatCount 2 plays the 1000 ms pulse three times, so the follow guide lasts about 3000
        // ms.
        scaleXAnimator.repeatCount = 2
        val scaleYAnimator = ObjectAnimator.ofFloat(lottieFollowView, View.SCALE_Y, 1.0f, 1.2f, 1.0f).setDuration(1000L)
        scaleYAnimator.repeatCount = 2
        followAnimSet = AnimatorSet()
        followAnimSet?.playTogether(scaleXAnimator, scaleYAnimator)
        // Both end and cancel restore scale 1.0, so an interrupted pulse does not leave the view
        // enlarged.
        followAnimSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                resetFollowScale()
            }

            override fun onAnimationEnd(animation: Animator) {
                resetFollowScale()
            }
        })
        followAnimSet?.start()
        // Set when the guide starts, not when it ends, so a cancelled guide still counts as shown.
        currentPageBean.originParam.hasShowFollowTipAnimation = true

        TrackEvent.Builder().setEventId("bbq.rcmd.general.follow-guide.show").setType(EventType.EVENT_TYPE_SHOW)
                .withArg5(AppInfo.instance.buildTime.toLong()).build().send()
    }

    private fun resetFollowScale() {
        lottieFollowView?.scaleX = 1.0f
        lottieFollowView?.scaleY = 1.0f
    }

    private fun cancelFollowAnim() {
        followAnimSet?.cancel()
        resetFollowScale()
    }

    private fun updateShareIcon() {
        // While the share guide runs, the icon of the latest share type is shown at 35 dp;
        // resetShareIconSize undoes both the icon and the size.
        val iconRes = ShareUtils.getShareIconRes(GuideManager.getInstance().latestShareType)
        shareImage?.setImageResource(iconRes)

        val params = shareImage?.layoutParams
        val iconSize = DensityUtils.dip2px(context, 35f)
        params?.width = iconSize
        params?.height = iconSize
        shareImage?.layoutParams = params

    }

    private fun resetShareIconSize() {
        val params = shareImage?.layoutParams
        // Falls back to 64 dp when context is null or the dimension resolves to 0.
        var iconSize = context?.resources?.getDimensionPixelSize(R.dimen.panel_view_share_icon_width) ?: 0
        if (iconSize <= 0) {
            iconSize = DensityUtils.dip2px(context, 64f)
        }
        params?.width = iconSize
        params?.height = iconSize
        shareImage?.layoutParams = params
        shareImage?.setImageResource(R.drawable.bbq_ic_share)
    }

    private fun startShareAnim(){
        if (isShareAnimShown() || (shareAnimSet?.isRunning == true)) {
            return
        }

        shareImage?.visibility = View.VISIBLE
        val scaleXAnimator = ObjectAnimator.ofFloat(shareImage, View.SCALE_X, 1.0f, 1.2f, 1.0f).setDuration(1000L)
        // -1 repeats forever, so the pulse runs until cancelShareAnim. This set has no listener,
        // which is why cancelShareAnim resets the scale itself.
        scaleXAnimator.repeatCount = -1
        val scaleYAnimator = ObjectAnimator.ofFloat(shareImage, View.SCALE_Y, 1.0f, 1.2f, 1.0f).setDuration(1000L)
        scaleYAnimator.repeatCount = -1
        shareAnimSet = AnimatorSet()
        shareAnimSet?.playTogether(scaleXAnimator, scaleYAnimator)
        shareAnimSet?.start()
        currentPageBean.originParam.hasShowShareAnimation = true
    }

    private fun isShareAnimShown(): Boolean {
        // A missing page or originParam counts as shown, so no share guide starts.
        return currentPageBean?.originParam?.hasShowShareAnimation ?: true
    }

    private fun isFollowGuideDone(): Boolean {
        // True unless originParam exists, the follow tip has not run and isFollowed is false.
        return !(currentPageBean != null && currentPageBean.originParam != null
                && !currentPageBean.originParam.hasShowFollowTipAnimation && !currentPageBean.originParam.isFollowed)
    }

    private fun cancelShareAnim(){
        shareAnimSet?.cancel()
        shareImage?.scaleX = 1.0f
        shareImage?.scaleY = 1.0f
        resetShareIconSize()
    }

    /**
     * Adds a lottie like guide on top of the base like chip.
     */
    open inner class ChipLikeExt : PanelChip.ChipLike(){

        //clear local guide animation
        fun clearGuideAnim(){
            if (lottieLike?.isAnimating == true){
                lottieLike?.cancelAnimation()
            }
        }

        //play local guide animation
        fun playGuideAnim(){
            // Skipped when the guide already ran, when the page is already favoured, or while
            // lottieLike is animating.
            if (currentPageBean.originParam.hasShowLikeAnimation || currentPageBean.originParam.isFavour){
                return
            }
            if (lottieLike?.isAnimating == true)
                return

            // End and cancel both redraw the like view without animation.
            GlobalConfigHelper.getInstance().setupGuideAnimation(lottieLike, object : AnimatorListenerAdapter(){
                override fun onAnimationCancel(animation: Animator) {
                    updateView(false)
                }

                override fun onAnimationEnd(animation: Animator) {
                    updateView(false)
                }
            })
            currentPageBean.originParam.hasShowLikeAnimation = true

            TrackEvent.Builder().setEventId("bbq.rcmd.general.likeguide.show").setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(currentPageBean.originParam.mSvid).withArg6(AppInfo.instance.buildTime.toLong()).build().send()
        }

        /**
         * An animated update first stops any running guide, so the two animations do not overlap
         * on lottieLike.
         */
        override fun updateView(needAnimation: Boolean) {
            if (needAnimation)
                clearGuideAnim()
            super.updateView(needAnimation)
        }

    }

    //video progress bar for recommend
    inner class ChipVideoProgressRecommend : ChipVideoProgress() {
        /**
         * Takes the bar and the mask from the context only when it is a ProgressOverlay. Otherwise
         * the container is ignored and both fields keep their earlier values.
         */
        override fun initVideoProgressBar(container: ViewGroup) {
            val poView = this@RecommendPanelChip.context
            if (poView is ProgressOverlay) {
                hpbVideoProgress = poView.getProgressBar()
                maskView = poView.getOverlayView()
            }
        }
    }
}
