/*
 * Shows loaded editing templates as a swipeable pager of preview cards and opens the chosen one in
 * the media picker. TemplateVmAdapter loads the list: its state callback switches the status
 * layout and records loadState, and its first insert callback builds the pager, fills the title
 * and description texts and starts the preview. PageChangeListener keeps currentIndex in step with
 * the pager, moving one shared PagePlayerView from the old page's video container to the new one.
 * Applying a template either routes straight to the picker when TemplateThemeLoader already has
 * the theme, or downloads it behind a progress dialog first.
 */
package com.bilibili.bbq.editor.template.view

import com.bilibili.qing.R

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.common.ToolbarHelper as BaseToolbar
import app.common.CornerRadii
import app.common.DownloadTypes
import app.common.ForegroundTracker
import app.common.NetworkActivity
import app.common.PagePlayerAdapter
import app.common.PagePlayerView
import app.common.PageStatsProvider
import app.common.PlaybackOptions as PlayerConfig
import app.common.SectionAdapter
import app.common.TemplateThemeLoader
import app.common.ThemePreviewAdapter as ThemeViewPagerAdapter
import app.common.ToastUtils
import app.common.VideoResourceUtils
import app.common.EditorUtils as VideoUtil
import app.common.solidColor as setSolidColor
import app.common.render as toRadiiArray
import com.bilibili.bbq.baseui.widget.StateLayout
import com.bilibili.bbq.baseui.widget.dialog.DownloadProgressDialog
import com.bilibili.bbq.core.extension.color
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.core.extension.whenLaidOut
import com.bilibili.bbq.core.extension.withWidth
import com.bilibili.bbq.core.switcher.SwitcherContext
import com.bilibili.bbq.editor.template.picker.view.TemplateMediaPickActivity
import com.bilibili.bbq.editor.template.viewmodel.adapter.ObservableVmAdapter
import com.bilibili.bbq.editor.template.viewmodel.adapter.TemplateVmAdapter
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import com.bilibili.bbq.editor.widgets.ScalePageTransformer
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.lib.router.Router
import tv.danmaku.android.log.BLog

/**
 * Registers itself with the template adapter as its item-range listener, so the pager is built
 * from the adapter's own list rather than a copy passed in.
 */
class TemplateChooseListActivity : NetworkActivity(), PageStatsProvider, ObservableVmAdapter.OnItemRangeListener {
    override fun getEventId(): String {
        return EVENT_ID
    }

    override fun getPageName(): String {
        return EVENT_PAGE_NAME
    }

    override fun isTrack(): Boolean {
        return true
    }

    private lateinit var mLoadingTemplateChooseListVMAdapter: TemplateVmAdapter
    /**
     * Index of the page whose info and video are shown, and which removeVideoView, addVideoView
     * and the apply button read; it starts at 0 because the pager opens on its first page.
     */
    private var currentIndex = 0
    /**
     * Last state reported by the adapter, and the gate the apply button checks before it reads the
     * template list.
     */
    private var loadState: Int = TemplateVmAdapter.stateIdle
    /**
     * Counts how many times the current preview has played to its end; it is reported and reset
     * each time the video is removed from a page.
     */
    private var playCount = 0
    /**
     * One player reused for every page: it is created on first use and then moved between page
     * containers, so lifecycle methods check isInitialized before touching it.
     */
    private lateinit var playerView: PagePlayerView
    var statusLayout: StateLayout? = null
        private set
    val downloadProgressDialog: DownloadProgressDialog by lazy {
        DownloadProgressDialog()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        statusLayout = findViewById(R.id.status_view)
        statusLayout?.setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                statusLayout?.showLoading();
                // The status layout is already back in its loading view here, and the adapter's
                // state callback replaces it again once the reload ends.
                mLoadingTemplateChooseListVMAdapter.refresh()
            }
        })
        statusLayout?.showContent(R.layout.bbq_layout_new_template_list)
        mLoadingTemplateChooseListVMAdapter = TemplateVmAdapter(this)
        mLoadingTemplateChooseListVMAdapter.setStateListener(createAdapterListener())
        mLoadingTemplateChooseListVMAdapter.setListener(this@TemplateChooseListActivity)
        mLoadingTemplateChooseListVMAdapter.refresh()

        // Touches on the surrounding area scroll the pager
        findViewById<LinearLayout>(R.id.contentView)!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Returns the pager's own result, so the touch counts as handled only if the pager
                // consumed it.
                return findViewById<ViewPager>(R.id.themeViewPager)!!.dispatchTouchEvent(event)
            }
        })

        val applyView = findViewById<TextView>(R.id.applyView)!!
        val gradientDrawable = GradientDrawable()
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // Resources come from SwitcherContext.context rather than the activity; the background is
        // a solid yellow rounded rectangle with a 24dp radius on every corner.
        gradientDrawable.setSolidColor(color(SwitcherContext.context, R.color.yellow))
        gradientDrawable.cornerRadii = CornerRadii().also {
            it.setDefaultRadius(dp2px(SwitcherContext.context, 24f))
        }.toRadiiArray()
        applyView.background = gradientDrawable

        findViewById<TextView>(R.id.applyView)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the template on the currently selected page, which PageChangeListener
                // keeps in currentIndex.
                // Until the templates have loaded there is nothing to open.
                if (loadState != TemplateVmAdapter.stateContent) return
                openTemplate(mLoadingTemplateChooseListVMAdapter.templates[currentIndex])
            }
        })

        val themeViewPager = findViewById<ViewPager>(R.id.themeViewPager)!!
        // Once laid out, give the pager a 9:16 width for its height
        themeViewPager.whenLaidOut {
            // Width is derived from the laid-out height: a 1600px tall pager gets 1600 / 16 * 9 =
            // 900px.
            themeViewPager.withWidth((themeViewPager.height / 16f * 9f).toInt())
            findViewById<ViewPager>(R.id.themeViewPager)!!.invalidate()
        }
    }

    private fun createAdapterListener(): TemplateVmAdapter.OnStateChangedListener {
        return object : TemplateVmAdapter.OnStateChangedListener {
            /**
             * Only the empty, content and error states change the status layout; any other state
             * is still stored in loadState, so later reads see it.
             */
            override fun onStateChanged(oldState: Int, newState: Int) {
                if (newState == SectionAdapter.getStateEmpty()) {
                    showEmptyState()
                } else if (newState == TemplateVmAdapter.stateContent) {
                    statusLayout?.initContent()
                } else if (newState == SectionAdapter.getStateError()) {
                    statusLayout?.showError()
                }
                loadState = newState
            }
        }
    }

    private fun setupPager(templates: List<ResourceBean>) {
        val themeViewPager = findViewById<ViewPager>(R.id.themeViewPager)!!
        themeViewPager.adapter = ThemeViewPagerAdapter(templates)
        // A 24dp gap between pages, which the scale transformer then shrinks around the centred
        // card.
        themeViewPager.pageMargin = dp2px(this, 24f).toInt()
        // An offscreen limit equal to the template count keeps every page's view alive on both
        // sides, so switching pages never rebuilds a card.
        themeViewPager.offscreenPageLimit = templates.size
        themeViewPager.setPageTransformer(true, ScalePageTransformer())
        themeViewPager.overScrollMode = View.OVER_SCROLL_NEVER
        // The listener captures this list, and the activity reads the same adapter's templates
        // through currentIndex.
        themeViewPager.addOnPageChangeListener(PageChangeListener(templates))
    }

    private fun removeVideoView() {
        // Null until the pager has an adapter, in which case no views are removed but the old
        // player is still stopped.
        val videoView = getVideoContainer()
        videoView?.removeAllViews()
        if (::playerView.isInitialized) {
            // Reports the outgoing template's id, playback position and completed play count; it
            // must run before currentIndex changes so the id matches the video being stopped.
            trackEvent(EVENT_TEMPLATE_VIDEO_PLAY_CLICK, EventType.EVENT_TYPE_CLICK) {
                setArgs5 {
                    mLoadingTemplateChooseListVMAdapter.templates[currentIndex].id
                }
                setArgs6 {
                    playerView.getCurrentPosition()
                }
                setArgs7 {
                    playCount
                }
            }
            playerView.stop()
            playCount = 0
        }
    }

    private fun addVideoView() {
        var videoView = getVideoContainer()
        // Clears whatever the container holds, so the shared player is never added next to a stale
        // child.
        if (videoView != null && videoView.getChildCount() > 0) {
            videoView.removeAllViews()
        }
        if (!::playerView.isInitialized) {
            createPlayerView()
        }

        // If there is no container yet, the player is not attached, and onResume will then skip
        // playing it.
        videoView?.addView(playerView)

        playerView.setPauseViewState(false)
        playerView.setDanmakuVisibility(View.GONE)
        playerView.setDanmakuContainerVisibility(View.GONE)
        val pageBean = VideoResourceUtils.toPageBean(mLoadingTemplateChooseListVMAdapter.templates[currentIndex].video)
        // When the template's video yields no page bean or no video parameters, the player stays
        // attached but has no video set.
        if (pageBean?.videoParam != null) {
            pageBean.videoParam.action.setActionType(1)
            pageBean.videoParam.action.setActionValue(1)
            playerView.setVideoBean(pageBean)
        }
    }

    private fun createPlayerView() {
        playerView = PagePlayerView(this, PlayerConfig())
        playerView.setPlayerOuterListener(object : PagePlayerAdapter() {
            override fun getType(): Int = VIDEO_PROVIDER_TYPE

            override fun canHandle(mediaBean: Any?): Boolean = true

            // Each natural end of the video increments playCount, which removeVideoView later
            // reports.
            override fun onVideoEnd(time: Long) {
                playCount++
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showTemplateInfo(position: Int) {
        findViewById<TextView>(R.id.themeTitleView)!!.text = mLoadingTemplateChooseListVMAdapter.templates[position].name
        findViewById<TextView>(R.id.themeDescView)!!.text = mLoadingTemplateChooseListVMAdapter.templates[position].video?.topicDescription
                ?: ""
        // Shows a one-based position over the total; for the third of ten templates this reads
        // 3/10.
        findViewById<TextView>(R.id.indicatorView)!!.text = "${position + 1}/${mLoadingTemplateChooseListVMAdapter.templates.size.toShort()}"
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        // Only the first insert builds the pager; later inserts return here, so templates added
        // afterwards don't reach the pager adapter.
        if (findViewById<ViewPager>(R.id.themeViewPager)!!.adapter != null) {
            return
        }

        setupPager(mLoadingTemplateChooseListVMAdapter.templates)
        showTemplateInfo(0)
        trackEvent(EVENT_TEMPLATE_CARD_SHOW, EventType.EVENT_TYPE_SHOW) {
            setArgs5 {
                mLoadingTemplateChooseListVMAdapter.templates[currentIndex].id
            }
        }
        // Posted so the video is attached on a later pass of the main loop, after the pager has
        // had a chance to populate its pages from the new adapter.
        findViewById<ViewPager>(R.id.themeViewPager)!!.post(object: Runnable {
            override fun run() {
                if (hasVideo()) {
                    addVideoView()
                }
            }
        })
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
    }

    fun showEmptyState() {
        statusLayout?.showEmpty()
        statusLayout?.findViewById<ImageView>(R.id.empty_image)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.clip_empty_image))
        statusLayout?.findViewById<TextView>(R.id.empty_hint_2)?.setText(R.string.bbq_template_list_empty)
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_activity_template_list
    }

    override fun shouldUseLightStatusBar(): Boolean {
        return false
    }

    override fun createToolbar(): Toolbar {
        return BaseToolbar.Builder(this)
                .setHideNavigation(true)
                .setTitle("")
                .addClickListener(R.id.toolbar_close, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onBackPressed()
                    }
                }).build()
    }

    /**
     * A single empty string is passed as the page statistics arguments.
     */
    override fun getArgs(): Array<String> {
        return arrayOf("")
    }

    override fun onResume() {
        super.onResume()
        if (::playerView.isInitialized) {
            // Plays only when the player sits in a page container; a player created without a
            // container is left alone.
            if (playerView.getParent() != null) {
                playerView.play(1)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (::playerView.isInitialized) {
            playerView.pause(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::playerView.isInitialized) {
            playerView.release()
        }
    }

    private fun openTemplate(resource: ResourceBean) {
        // A template without a download URL can be neither looked up nor downloaded, so the tap
        // does nothing.
        if (TextUtils.isEmpty(resource.downloadUrl)) {
            return
        }

        VideoUtil.initCacheDirs(this)
        // A non-null theme means the template is already available locally, so the picker opens
        // without any download.
        var themeBean = TemplateThemeLoader.getTheme(resource.downloadUrl!!)
        themeBean?.id = resource.id
        // The title passed to the picker is the template name prefixed with #, for example
        // #Summer; the download path uses the same form.
        themeBean?.title = "#" + resource.name
        if (themeBean != null) {
            val bundle = Bundle()
            bundle.putSerializable(TemplateMediaPickActivity.themeInfoKey, themeBean)
            Router.getGlobal().with(this).withExtras(bundle).open("activity://editor/theme/template/picker")
        } else {
            // The download does not start here: it begins in the dialog's onStart callback, once
            // the dialog added by this transaction starts.
            downloadProgressDialog.setLayoutResId(R.layout.bbq_template_view_download_dialog)
            downloadProgressDialog.setCancelable(false)
            // The dialog is a single lazy instance, so every download reuses the same dialog and
            // its listener is replaced each time.
            var fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(downloadProgressDialog, "Wallpaper")
            fragmentTransaction.commit()

            downloadProgressDialog.setProgressListener(object : DownloadProgressDialog.ProgressListener {
                override fun onStart() {
                    downloadTemplate(resource)
                }

                override fun onCancel(dialog: DownloadProgressDialog) {
                    dialog.dismissAllowingStateLoss()
                }
            })
        }
    }

    private fun downloadTemplate(resource: ResourceBean) {
        val downloadUrl = resource.downloadUrl
        val id = resource.id
        if (TextUtils.isEmpty(downloadUrl)) {
            BLog.e("xxx", "模板下载的downloadUrl 无效")
        }

        TemplateThemeLoader.download(downloadUrl!!, object : DownloadTypes.DownloadObserver {
            override fun onSuccess(dir: String) {
                // The dialog is dismissed before the cancel check, so it closes on every success,
                // while navigation happens only when the user did not cancel.
                downloadProgressDialog.dismissAllowingStateLoss()
                if (downloadProgressDialog.isCancelled) {
                    return
                }

                // The downloaded directory is parsed into a theme bean in the same shape that
                // openTemplate gets from TemplateThemeLoader.getTheme.
                var themeBean = VideoUtil.parseThemeDir(dir)
                val bundle = Bundle()
                themeBean.id = id
                themeBean?.title = "#" + resource.name
                bundle.putSerializable(TemplateMediaPickActivity.themeInfoKey, themeBean)
                Router.getGlobal().with(this@TemplateChooseListActivity).withExtras(bundle).open("activity://editor/theme/template/picker")
            }

            override fun onProgress(percent: Int) {
                downloadProgressDialog.setProgress(percent)
            }

            override fun onError(message: String) {
                // A failed download shows a toast through the foreground tracker's application
                // context and then closes the dialog, with no retry.
                ToastUtils.show(ForegroundTracker.getAppContext(), "下载失败")
                downloadProgressDialog.dismissAllowingStateLoss()
            }

            override fun onCancel(url: String) {
                downloadProgressDialog.dismissAllowingStateLoss()
            }

        })
    }

    private fun getVideoContainer(): ViewGroup? {
        val themeViewPager = findViewById<ViewPager>(R.id.themeViewPager)!!
        if (themeViewPager.adapter == null) {
            return null
        }

        val themeAdapter = themeViewPager.adapter as ThemeViewPagerAdapter
        // The card view is looked up in the pager adapter's view cache by currentIndex; a missing
        // entry gives null.
        val pageView = themeAdapter.viewCache[currentIndex]
        return pageView?.findViewById(R.id.videoView)
    }

    /**
     * True when the current template carries a video, the condition for attaching the preview
     * player.
     */
    private fun hasVideo(): Boolean {
        return mLoadingTemplateChooseListVMAdapter.templates[currentIndex].video != null
    }

    inner class PageChangeListener(private val templates: List<ResourceBean>) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            // Returns early for the page that is already current, including page 0 right after
            // setup, whose info and video onItemRangeInserted has already handled.
            if (position == currentIndex) {
                return
            }

            // Order matters: removeVideoView still reads the old currentIndex, so the old page's
            // container and id are used, and the index is updated only afterwards so addVideoView
            // targets the new page.
            showTemplateInfo(position)
            removeVideoView()
            currentIndex = position
            if (hasVideo()) {
                addVideoView()
            }
            trackEvent(EVENT_TEMPLATE_CARD_SHOW, EventType.EVENT_TYPE_SHOW) {
                setArgs5 {
                    mLoadingTemplateChooseListVMAdapter.templates[currentIndex].id
                }
            }
        }
    }

    companion object {
        private const val EVENT_ID = "bbq.theme-list.0.0.pv"
        private const val EVENT_PAGE_NAME = "theme-list"
        private const val EVENT_TEMPLATE_CARD_SHOW = "bbq.theme-list.list.cover.show"
        private const val EVENT_TEMPLATE_VIDEO_PLAY_CLICK = "bbq.theme-list.player.play.click"
        /**
         * Returned as the type of the player's outer listener.
         */
        private const val VIDEO_PROVIDER_TYPE = 0
    }
}
