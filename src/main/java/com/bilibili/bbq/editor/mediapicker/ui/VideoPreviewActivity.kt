/*
 * Plays one picked local video in a page player with a numbered check box and returns the select
 * or unselect choice as the activity result. createIntent packs the item, its selection and its
 * index. onExtrasRead must run before initContent, which wires the check view and turns the item
 * into a page bean for loadPage. The player is created once and placed as the only child of the
 * video container. It is played in onResume, paused in onPause and released in onDestroy. The
 * nested CheckClickListener flips selected and closes the screen, after which finish reports the
 * item with RESULT_OK or RESULT_CANCELED.
 */
package com.bilibili.bbq.editor.mediapicker.ui

import com.bilibili.qing.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.common.BitFlagStore
import app.common.NetworkActivity
import app.common.PagePlayerView
import app.common.PlaybackOptions
import app.common.StatusBarHelper
import app.common.ToastUtils
import app.common.ToolbarHelper
import app.common.ForegroundTracker
import app.common.VideoResourceUtils
import com.bilibili.bbq.core.extension.color
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import com.bilibili.bbq.editor.mediapicker.ui.widget.CheckViewNumber
import com.bilibili.bbq.jplayer.bean.BBQPageBean

class VideoPreviewActivity : NetworkActivity() {

    // 待预览的视频
    private lateinit var mImageItem: ImageItem
    // 是否已经选择
    internal var selected: Boolean = false
    /**
     * These view fields are null if the layout lacks the view, and initContent then skips that
     * part of the setup.
     */
    private var selectedView: CheckViewNumber? = null
    private var videoContainer: FrameLayout? = null
    /**
     * The player is created lazily by loadPage and cleared in onDestroy. Until it exists, and
     * after it is released, the play and pause calls do nothing.
     */
    private var player: PagePlayerView? = null
    // 这是第几个位置
    internal var selectedIndex = 1


    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_activity_video_preview
    }

    override fun createToolbar(): Toolbar {
        return ToolbarHelper.Builder(this).setHideNavigation(true)
                .addClickListener(R.id.backView) { onBackPressed() }
                .build()
    }

    override fun initStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        StatusBarHelper.setStatusBarColor(this, color(this,R.color.bbq_color_bg_window))
    }

    override fun onExtrasRead(extras: Bundle?) {
        super.onExtrasRead(extras)
        // A missing videoInfo extra is rejected at once, because mImageItem is lateinit and is
        // read again by initContent and finish.
        if (intent.getSerializableExtra("videoInfo") == null) {
            throw IllegalArgumentException("videoInfo should not be null")
        }

        mImageItem = intent.getSerializableExtra("videoInfo") as ImageItem
        selected = intent.getBooleanExtra("hasSelected", false)
        selectedIndex = intent.getIntExtra("selectedIndex", 1)
    }

    override fun initContent(extras: Bundle?) {
        super.initContent(extras)
        this.selectedView = findViewById<CheckViewNumber>(R.id.selectedView)
        this.videoContainer = findViewById<FrameLayout>(R.id.videoView)

        selectedView?.let {
            it.setType(1)
            it.setChecked(selected)
            if (it.isChecked)
                it.setText(selectedIndex.toString())
            // The nested private CheckClickListener is used here rather than the package-level
            // one, because the nested name wins inside this class and takes a
            // VideoPreviewActivity.
            it.setOnClickListener(CheckClickListener(it, this@VideoPreviewActivity))
        }

        videoContainer?.apply {
            setOnClickListener { onBackPressed() }
        }

        loadPage(toPageBean(mImageItem))
    }

    /**
     * Builds a local video bean from the item's name and path. A null item yields null, which
     * loadPage ignores.
     */
    private fun toPageBean(item: ImageItem?): BBQPageBean? {
        item?.let {
            val videoBean = VideoResourceUtils.createLocalData(item.name, item.path)
            return VideoResourceUtils.toPageBean(videoBean)
        }
        return null
    }

    private fun loadPage(pageBean: BBQPageBean?) {
        // Without a bean carrying originParam, nothing is set up and the player is not even
        // created.
        if (pageBean?.originParam == null) return
        if (player == null) {
            player = PagePlayerView(this, PlaybackOptions())
            player?.setPlayerOuterListener(PlayerListener())

            // Any older PagePlayerView left in the container is released before the views are
            // cleared. The new player is then added as the container's only child.
            videoContainer?.let {
                if (it.childCount > 0) {
                    val firstChild = it.getChildAt(0)
                    if (firstChild is PagePlayerView) {
                        firstChild.release()
                    }
                    it.removeAllViews()
                }
                it.addView(player)
            }
        }
        // This runs on every call, so a later loadPage with a new bean reuses the existing player.
        setupPlayer(this, player, pageBean)
    }

    private  fun setupPlayer(context: Context, player: PagePlayerView?, pageBean: BBQPageBean?) {
        player?.let { playerView ->
            BitFlagStore.getInstance().clearFlag(playerView.mediaContext)
            playerView.setPauseViewState(false)
            pageBean?.let {
                it.videoParam.action.setActionType(1)
                it.videoParam.action.setActionValue(1)
                playerView.setVideoBean(it)
                startPlaybackIfActive(context, playerView)
            }
            // The danmaku layers are hidden whether or not a bean was set.
            playerView.setDanmakuVisibility(View.GONE)
            playerView.setDanmakuContainerVisibility(View.GONE)
        }
    }

    private fun startPlaybackIfActive(context: Context, player: PagePlayerView) {
        // A non-Activity context counts as active, while for an Activity, ForegroundTracker
        // decides. Only an inactive screen leads to showPlayError, and play itself is called from
        // onResume.
        val result = if (context !is Activity) true else ForegroundTracker.isTopActivity(context)
        if (!result) {
            player.showPlayError()
        }
    }

    fun setPlayerForeground(type: Int) {
        player?.play(type)
    }

    fun setPlayerBackground(type: Int) {
        player?.pause(type)
    }

    override fun onResume() {
        super.onResume()
        // The player resumes each time the screen returns, and the network is watched from then
        // on. Any state other than CONNECTED shows a toast.
        setPlayerForeground(1)
        observeNetwork(this, {
            if (it.state != NetworkInfo.State.CONNECTED) {
                ToastUtils.show(this@VideoPreviewActivity, R.string.j_player_net_toast, Toast.LENGTH_SHORT)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        setPlayerBackground(1)
        // This pairs with observeNetwork in onResume.
        cancelSubscription()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing and nulling the player makes any later setPlayerForeground or
        // setPlayerBackground call do nothing.
        player?.release()
        player = null
    }

    override fun finish() {
        // The item is returned in the launching intent either way, and only the result code
        // carries the choice.
        intent.putExtra("selectResult", mImageItem)
        if (selected) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        super.finish()
    }

    /**
     * This behaves like the package-level CheckClickListener but is bound to this activity. At an
     * index of 21 or more, even unchecking is refused.
     */
    private class CheckClickListener(private val mCheckView: CheckViewNumber, private val mActivity: VideoPreviewActivity) : View.OnClickListener {

        override fun onClick(v: View) {

            //已经选择的比设定上限值大
            if (mActivity.selectedIndex > 20) {
                Toast.makeText(mActivity, R.string.upper_picker_item_num_restrict_tips_20, Toast.LENGTH_SHORT).show()
                return
            }
            // 更改选择状态，需要在调用onBackPressed之前更新该状态
            mActivity.selected = !mCheckView.isChecked
            // 将选择状态通过checkView显示出来
            mCheckView.setChecked(mActivity.selected)
            // 选中时显示序号
            if (mCheckView.isChecked) {
                mCheckView.setText(mActivity.selectedIndex.toString())
            }
            mActivity.onBackPressed()
        }
    }

    companion object {

        /**
         * 创建视频预览activity
         *
         * @param context 上下文
         * @param item 待预览的视频
         * @param hasSelected 视频是否已经选中
         * @param selectedItemCount 已经选择的视频个数，即这是第几个
         * @return Intent
         */
        fun createIntent(context: Context, item: ImageItem, hasSelected: Boolean, selectedItemCount: Int): Intent {
            // The keys must match onExtrasRead. The item goes under videoInfo, not imageInfo.
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra("videoInfo", item)
            intent.putExtra("hasSelected", hasSelected)
            intent.putExtra("selectedIndex", selectedItemCount)
            return intent
        }
    }
}
