/*
 * Shows one video page. It reads its page bean and caller parameters from the extension argument
 * store, binds the cover, player and padding views, and adds a ControlPanelFragment as a child in
 * the player controller container. Most public methods and the PanelCallback pass calls on to that
 * panel through the nullable panel field, so they do nothing until onViewCreated has run with
 * usable arguments. The parent fragment, cast to VideoViewPageFragment, supplies the player view
 * and the comment display.
 */
package com.bilibili.bbq.jplayer.video

import com.bilibili.qing.R

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.common.NetworkFragment
import app.common.PagePlayerView
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.panel.ControlPanelFragment
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.storage.getArgumentExt
import com.bilibili.bbq.jplayer.storage.setArgumentExt
import com.bilibili.bbq.jplayer.widget.TabPaddingView
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.utils.misc.CoordinateFormatter
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.StaticImageView

class SingleVideoFragment : NetworkFragment() {

    var rootView: View? = null
        private set

    var videoView: ViewGroup? = null
        private set

    private var videoCover: StaticImageView? = null

    var playerController: View? = null
        private set

    var tabPaddingView: TabPaddingView? = null
        private set

    var panel: ControlPanelFragment? = null
        private set

    var pageBean: BBQPageBean? = null
        private set

    private var invokerParam: InvokerParam? = null

    private var invokerType: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.bbq_fragment_single_video
    }

    /**
     * Copies initParam so the caller's bundle is left unchanged, then stores the copy through
     * setArgumentExt; onViewCreated reads only that store, so instances built without this factory
     * never bind.
     */
    companion object Factory {
        fun newInstance(initParam: Bundle, bean: BBQPageBean?): SingleVideoFragment {
            val params = Bundle(initParam)
            params.putParcelable("invoker_current_video_data", bean)

            val fragment = SingleVideoFragment()
            fragment.setArgumentExt(params)
            return fragment
        }
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no stored arguments, the views stay unbound and no panel is created.
        val arg = getArgumentExt() ?: return

        pageBean = arg.getParcelable("invoker_current_video_data")
        invokerParam = arg.getParcelable("invoker_video_data")

        // The bean and its originParam are required; invokerParam is optional, and invokerType
        // stays 0 without it.
        if (pageBean == null || pageBean?.originParam == null) {
            return
        }

        invokerParam?.let { invokerType = it.type }

        rootView = view.findViewById(R.id.root_view)
        videoView = view.findViewById(R.id.video_view)
        videoCover = view.findViewById(R.id.video_cover)
        playerController = view.findViewById(R.id.player_controller)
        tabPaddingView = view.findViewById(R.id.tab_single_padding_view)
        // Adding or removing a child in the video container is reported to the panel as a seek
        // change or a seek end.
        videoView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener{
            override fun onChildViewAdded(parent: View, child: View) {
                panel?.onSeekChanged()
            }

            override fun onChildViewRemoved(parent: View, child: View) {
                panel?.onSeekEnd()
            }

        })

        // Types 2 and 32768 leave the padding view as it is; every other type, including the
        // default 0, sets type 6.
        when (invokerType) {
            2, 32768 -> {
            }
            else -> {
                tabPaddingView?.setType(6)
            }
        }

        //控制前背封面图填充类型
        var ratio = 0f
        try {
            // For example, a 720x1280 cover gives 0.5625, which is below 9/14 (about 0.643), so
            // the cover is center-cropped; a 1080x1080 cover gives 1, so it is fitted. A ratio
            // left at 0 also center-crops.
            ratio = 1f * pageBean!!.originParam!!.coverWidth / pageBean!!.originParam!!.coverHeight
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (ratio != 0f && ratio > 9f / 14f) {
            videoCover?.hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        } else {
            videoCover?.hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
        }
        // Skips loading when coverUrl is empty. When both dimensions are positive, the URL is
        // formatted with them, halved on API 23 and below (1080x1920 becomes 540x960); otherwise
        // the raw URL is used. On API 19 and below, no placeholder is shown.
        fun BBQPageBean.showVideoCover() {
            if (!TextUtils.isEmpty(this.originParam!!.coverUrl)) {
                var url: String
                if (this.originParam!!.coverWidth > 0 && this.originParam!!.coverHeight > 0) {
                    var width = this.originParam!!.coverWidth
                    var height = this.originParam!!.coverHeight

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        width /= 2
                        height /= 2
                    }
                    url = CoordinateFormatter.formatCoordinate(width, height,
                        this.originParam!!.coverUrl)
                } else {
                    url = this.originParam!!.coverUrl
                }
                val placeholderId =
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) 0 else R.drawable.bbq_default_recommend_cover_bg
                ImageLoader.getInstance().loadWithPlaceholder(url, videoCover, placeholderId)
            }
        }
        pageBean!!.showVideoCover()

        // createPanel assigns the panel field before the transaction is committed, so forwarding
        // methods can reach the panel as soon as this line runs.
        childFragmentManager.beginTransaction()
            .replace(R.id.player_controller, createPanel(), "controlPanel")
            .commit()
    }

    val callback: PanelCallback = object : PanelCallback {

            override fun onResume() {
                panel?.refreshPanel()
            }

            override fun onShow() {
                panel?.resetPanel()
            }

            override fun onHide() {
                panel?.onPlayEnd()

            }

            override fun onPause() {
                panel?.onPlayPause()
            }
        }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Returns null when there is no parent; a parent of another type makes the cast throw
     * ClassCastException.
     */
    fun getVideoItem(): PagePlayerView? {
        return getHostFragment()?.getPlayerView(pageBean?.originParam?.mSvid)
    }


    fun getHostFragment() : VideoViewPageFragment?{
        return parentFragment as VideoViewPageFragment?
    }

    fun dispatchVisibility(visible: Boolean) {
        if (visible) {
            onShow()
        } else {
            onHide()
        }
    }

    override fun onShow() {
        panel?.onShow()
    }

    override fun onHide() {
        panel?.onHide()
    }

    /**
     * Asks the panel for video data on every resume, not only the first.
     */
    override fun onResume() {
        super.onResume()
        panel?.requestVideoData()
    }

    fun notifyHostResumed() {
        getHostFragment()?.showCommentFromCurrent()
    }

    fun refreshPanel() {
        panel?.onPanelShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The panel is always enabled or disabled; the show event is sent only when enabling while the
     * fragment is visible, with the video's svid as arg5.
     */
    fun setDanmuVisible(visible: Boolean) {
        panel?.setPanelEnabled(visible)
        if (visible && isVisible) {

            TrackEvent.Builder()
                .setEventId("bbq.general.general.danmu-view.show")
                .setType(EventType.EVENT_TYPE_SHOW)
                .withArg5(pageBean?.originParam?.mSvid)
                .build().send()
        }
    }

    fun releasePanel() {
        panel?.onPanelHidden()
    }

    /**
     * Replaces the panel field on each call; onViewCreated calls it once per view creation.
     */
    private fun createPanel(): ControlPanelFragment {
        panel = ControlPanelFragment()
        return panel!!
    }

    fun updatePlayerProgress(firstVisible: Int, length: Long, position: Long, duration: Long) {
        panel?.updateTimeInfo(firstVisible, length, position, duration)
    }

    fun hideChip() {
        panel?.panelChip?.updateFollowState(false)
    }

}
