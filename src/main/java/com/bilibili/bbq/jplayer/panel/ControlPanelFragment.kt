/*
 * Hosts the interaction panel of a video page. In onCreate it reads the current page bean and the
 * invoker parameter from the parent fragment's arguments, builds a PanelChip from them and asks
 * the presenter for interaction data. Incoming interaction info and follow and favour results are
 * written into the page's originParam, and the chip is then told to redraw the matching views. For
 * list invokers the change is also pushed to FragmentPageCache under the list's dataKey. The
 * remaining public methods forward player and visibility events to the chip, and every chip call
 * is null-safe, so they do nothing when no chip was built.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.qing.R

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import app.common.FragmentPageCache
import app.common.PanelCallbacks
import app.common.PresenterFragment
import app.common.ToastUtils
import app.common.VideoInteractPresenter
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean
import com.bilibili.bbq.jplayer.storage.FragmentArgs
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.video.SingleVideoFragment
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment

    /**
     * Control panel of a video page; keeps the video's interaction state
     * (follow, favour, counters) in sync with its [PanelChip].
     */
    class ControlPanelFragment : PresenterFragment<PanelCallbacks.Callback, VideoInteractPresenter>(), PanelCallbacks.Callback {

        /**
         * The page being shown; its originParam is the shared model that every update below
         * changes and that is handed to FragmentPageCache.
         */
        private var currentPage: BBQPageBean? = null
        private var invokerParam: InvokerParam? = null
        /**
         * Taken from invokerParam.type, or 0 when there is no invoker parameter, and passed to the
         * chip factory.
         */
        private var invokerType: Int = 0

        override fun createPresenter(): VideoInteractPresenter {
            return VideoInteractPresenter()
        }

        /**
         * Created only in onCreate, and only when both the page and the invoker parameter were
         * found; it stays null otherwise.
         */
        var panelChip: PanelChip? = null
            private set

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Arguments come from the parent fragment, so without a parent both values below stay
            // null and no chip is made.
            val arg = parentFragment?.let { FragmentArgs.getArgument(it) }
            currentPage =  if (arg != null)  arg.getParcelable<BBQPageBean>("invoker_current_video_data") else null
            invokerParam = if (arg != null) arg.getParcelable<InvokerParam>("invoker_video_data") else null
            invokerType = if (invokerParam!=null) invokerParam!!.type else 0
            if (currentPage != null && invokerParam!=null) {
                panelChip = PanelChipFactory.createChip(activity, currentPage!!, invokerParam!!, invokerType)
                panelChip?.attach(this)
            }
            // Runs even without a chip, but it only loads when the page has an originParam.
            requestVideoData()
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // Applies the info already held by VideoViewPageFragment; onResume repeats this so the
            // panel shows it again each time the fragment resumes.
            onInteractiveInfo(VideoViewPageFragment.getInteractiveInfo())
        }

        override fun onResume() {
            super.onResume()
            onInteractiveInfo(VideoViewPageFragment.getInteractiveInfo())
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Only a successful result for request code 1000 closes the chip's bottom sheet; other
            // results are ignored.
            if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                val dialog = panelChip?.bottomSheetDialog
                dialog?.dismiss()
            }
        }

        override fun getLayoutId(): Int {
            // The chip's scene type doubles as the layout resource id; without a chip the common
            // layout is used.
            return panelChip?.getScenesType()?: R.layout.bbq_fragment_control_panel_common
        }

        fun requestVideoData() {
            if (currentPage?.originParam != null) {
                presenter?.loadInteractInfo(currentPage?.originParam!!.mSvid)
            }
        }

        fun updateInteractiveInfo(info: BBQVideoInteractiveInfoBean?) {
            // Null info leaves the model unchanged, and a page without originParam is skipped as
            // well.
            if (info == null) return
            if (currentPage?.originParam != null) {
                currentPage!!.originParam.mPlayCount = info.playCount
                currentPage!!.originParam.mDanmakuCount = info.danmakuCount
                currentPage!!.originParam.mFavourCount = info.favourCount
                currentPage!!.originParam.mShareCount = info.shareCount
                currentPage!!.originParam.mCommentCount = info.commentCount
                currentPage!!.originParam.mReportCount = info.reportCount
                currentPage!!.originParam.isFavour = info.isFavour
                currentPage!!.originParam.isCollect = info.isCollect
                // On the user's own video the follow state is forced to 1, the value a successful
                // follow stores in onFollowResult, instead of the server's value.
                if (panelChip != null && panelChip!!.isSelfVideo) {
                    currentPage!!.originParam.followState =  1
                } else {
                    currentPage!!.originParam.followState = info.followState
                }
            }
        }

        override fun onInteractiveInfo(info: BBQVideoInteractiveInfoBean?) {
            if (info == null) return
            updateInteractiveInfo(info)
            // Views are refreshed with false here, while the follow and favour result handlers
            // pass true.
            panelChip?.updateLikeView(false)
            panelChip?.updateCommentView()
            panelChip?.updateShareView()
            panelChip?.updateFollowState(false)
        }

        override fun onFollowResult(isFollow: Boolean, success: Boolean, msgRes: String?) {
            if (success) {
                if (currentPage?.originParam != null) {
                    // isFollow is the state before the request, so success flips it: true stores 0
                    // and false stores 1. On failure, true shows the unfollow error and false
                    // shows the message from the presenter.
                    currentPage!!.originParam.followState = if (isFollow) 0 else 1
                }
                panelChip?.updateFollowState(true)
                val param = invokerParam
                // Only list invokers with a non-empty dataKey share pages through
                // FragmentPageCache, so other invokers get no notification.
                if (param is InvokerDataListParam) {
                    val dataKey = param.dataKey
                    if (!TextUtils.isEmpty(dataKey)) {
                        // 9988: follow state of the page changed
                        FragmentPageCache.getInstance().notifyPageUpdated(dataKey, 9988, currentPage)
                    }
                }
            } else {
                if (isFollow) {
                    ToastUtils.show(context, context!!.getString(R.string.unfollow_failed), Toast.LENGTH_SHORT)
                } else {
                    ToastUtils.show(context, msgRes, Toast.LENGTH_SHORT)
                }
            }
        }

        override fun onFollowResultCode(isLoved: Boolean, success: Boolean, msgRes: Int) {
            if (success) {
                if (currentPage?.originParam != null) {
                    // isLoved is the state before the request. With a count of 10, success with
                    // true leaves 9 and unfavoured, and success with false leaves 11 and favoured.
                    // On failure the matching error string is shown.
                    if (isLoved) {
                        currentPage!!.originParam.mFavourCount =  currentPage!!.originParam.mFavourCount - 1
                        currentPage!!.originParam.isFavour = false
                    } else {
                        currentPage!!.originParam.mFavourCount = currentPage!!.originParam.mFavourCount + 1
                        currentPage!!.originParam.isFavour = true
                    }
                }
                panelChip?.updateLikeView(true)
                val param = invokerParam
                if (param is InvokerDataListParam) {
                    val dataKey = param.dataKey
                    if (!TextUtils.isEmpty(dataKey)) {
                        // 9985: favour state of the page changed
                        FragmentPageCache.getInstance().notifyPageUpdated(dataKey, 9985, currentPage)
                    }
                }
            } else {
                if (isLoved) {
                    ToastUtils.show(context, context!!.getString(R.string.unfavour_failed), Toast.LENGTH_SHORT)
                } else {
                    ToastUtils.show(context, context!!.getString(R.string.favour_failed), Toast.LENGTH_SHORT)
                }
            }
        }

        // True when the fragment is detached or its activity is finishing or destroyed.
        override fun isShowing(): Boolean {
            // Activity.isDestroyed exists only from API 17, so older releases check isFinishing
            // alone.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                !isAdded || activity == null || activity!!.isDestroyed || activity!!.isFinishing
            } else {
                !isAdded || activity == null || activity!!.isFinishing
            }
        }

        fun requestInteractiveData(id: Long, scene: Long, queryId: String) {
            // Forwards to the presenter's onRelationClick; the next two methods forward to
            // addRelation and removeRelation with the same id and queryId.
            presenter?.onRelationClick(id, scene, queryId)
        }

        fun requestVideoDetail(id: Long, queryId: String) {
            presenter?.addRelation(id, queryId)
        }

        fun requestUserState(id: Long, queryId: String) {
            presenter?.removeRelation(id, queryId)
        }

        fun dismissInteractive() {
            panelChip?.updateFollowState(false)
        }

        fun notifyParentFragment() {
            // Only a SingleVideoFragment parent is notified; any other parent is left alone.
            if (parentFragment is SingleVideoFragment) {
                (parentFragment as SingleVideoFragment).notifyHostResumed()
            }
        }

        fun onPanelShown() {
            panelChip?.updateCommentView()
        }

        fun onPanelHidden() {
            panelChip?.updateLabelView()
        }

        fun updatePanelState(forceCallback: Int, fromManual: Int, controlState: Long, type: Long) {
            panelChip?.onChipEvent(forceCallback, fromManual, controlState, type)
        }

        fun updateTimeInfo(state: Int, lastPosition: Long, currentPosition: Long, playableDuration: Long) {
            panelChip?.updateProgress2(state, lastPosition, currentPosition, playableDuration)
        }

        fun setPanelEnabled(enable: Boolean) {
            panelChip?.updateDanmakuSwitchView(enable)
        }

        fun setLoadingState(state: Boolean) {
            panelChip?.updateAnimState(state)
        }

        fun resetPanel() {
            // Starting playback shows the loading animation; onPlayEnd below reverses this with
            // onPlayerRealPause and false.
            panelChip?.onPlayerRealStart()
            setLoadingState(true)
        }

        fun refreshPanel() {
            refreshLayout()
        }

        fun refreshLayout() {
            // Also run by refreshPanel and onSeekChanged; onSeekEnd clears the listener again.
            panelChip?.setupDanmakuTouchListener()
        }

        fun onPlayEnd() {
            panelChip?.onPlayerRealPause()
            setLoadingState(false)
        }

        fun onPlayPause() {
            panelChip?.onPlayCompletion()
        }

        fun onControlClick() {
            panelChip?.showPanel()
        }

        public override fun onShow() {
            panelChip?.onFragmentShown()
        }

        public override fun onHide() {
            panelChip?.onFragmentHidden()
        }

        fun onSeekChanged() {
            panelChip?.setupDanmakuTouchListener()
        }

        fun onSeekEnd() {
            panelChip?.clearDanmakuTouchListener()
        }

        companion object
    }
