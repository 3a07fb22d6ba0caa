/*
 * Hosts a video detail screen in a two-page pager: page 0 is a CommonVideoFragment built from the
 * launch extras and page 1 is a SpaceFragment for the video's user. The InvokerParam read from the
 * extras decides whether the screen grows out of a source rectangle when it first gains focus, and
 * whether it shrinks back into one on back press or when a drag ends. Drag callbacks, animator
 * listeners and player events all act on the shared videoFragment reference. They also share the
 * transitioning flag, which blocks back presses while an animation runs. pageListener passes pager
 * events to every fragment registered when the adapter creates it.
 */
package com.bilibili.bbq.commonvideo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.common.AnimCallbackRegistry
import app.common.handleBackPress
import app.common.FragmentPageCache
import app.common.NetworkActivity
import app.common.PageStatsProvider
import app.common.PlaybackListener2
import app.common.ProgressOverlay
import app.common.ToastUtils
import com.bilibili.bbq.baseui.widget.draggableView.DragCallback
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout
import com.bilibili.bbq.baseui.widget.viewpage.KeyedFragmentPagerAdapter
import com.bilibili.bbq.baseui.widget.viewpage.PageChangeDispatcher
import com.bilibili.bbq.baseui.widget.viewpage.TouchControlledViewPager
import com.bilibili.bbq.commonvideo.feed.FeedPlayerManager
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerAnimParam
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam
import com.bilibili.bbq.jplayer.storage.InvokerFeedParam
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.widget.player.HintProgressBar
import com.bilibili.bbq.main.home.SpaceFragment
import com.bilibili.bbq.utils.misc.ViewAnimations
import com.bilibili.qing.R

/**
 * 通用视频详情页。
 *
 * @see InvokerParam
 * @see BundleBuilder.createArgs
 */
open class CommonVideoActivity : NetworkActivity(),
        PlaybackListener2, ProgressOverlay, PageStatsProvider {

    /**
     * Root view from initContent. Its drag callbacks drive drag-to-close. Its alpha is set to 0
     * while an enter animation is pending, and startAnimation sets it back to 1.
     */
    private var dragLayout: DraggableLayout? = null
    /**
     * Its alpha follows drag progress and the enter and exit animations.
     */
    private var backgroundView: View? = null
    protected var viewPager: TouchControlledViewPager? = null

    /**
     * The whole extras bundle. It is passed unchanged to CommonVideoFragment.newInstance when page
     * 0 is created.
     */
    protected var arguments: Bundle? = null                     // activity启动参数，传入fragment用
    /**
     * Read from the "invoker_video_data" key and also handed to the SpaceFragment.
     */
    private var invokerParam: InvokerParam? = null   // 视频数据
    /**
     * Holds the same object as invokerParam only when that object is an InvokerAnimParam.
     * Otherwise it stays null, and the enter and shrink animations are skipped.
     */
    protected var animParam: InvokerAnimParam? = null  // 视频数据：带动画
    /**
     * Makes sure the enter animation is posted only on the first window focus gain.
     */
    private var focusHandled = false                        // 是否获取焦点
    /**
     * Set to true in startAnimation. It is cleared when the animator set ends or is cancelled, and
     * also in onDragReleased. onBackPressed ignores presses while it is true.
     */
    protected var transitioning = false                     // 动画播放中
    private lateinit var pagerAdapter: KeyedFragmentPagerAdapter
    /**
     * Assigned only when the adapter creates page 0, so every call through it is null-safe and
     * does nothing before then.
     */
    protected var videoFragment: CommonVideoFragment? = null
    private var spaceFragment: SpaceFragment? = null

    /**
     * Builds the extras bundle that onExtrasRead reads. The key used here must match the key read
     * there.
     */
    companion object BundleBuilder {
        private const val animDuration = 100L //alpha动画的播放时长

        fun createArgs(param: InvokerParam?): Bundle {
            return Bundle().apply { putParcelable("invoker_video_data", param as Parcelable?) }
        }
    }

    /**
     * Back handling is checked in this order: ignore it while transitioning, then common back
     * handling or a fragment pop, then the video fragment, then the shrink animation, and only
     * then the default behaviour.
     */
    override fun onBackPressed() {
        if (transitioning) {
            return
        }
        if (handleBackPress() || tryPopFragment()) {
            return
        }
        //抛给VideoFragment处理
        if (videoFragment?.handleBackPressed() == true) {
            return
        }
        //动画方式
        if (animParam?.hasShrinkAnimation() == true) {
            // Shrink code 273. The activity is finished later in onAnimEnd, or at once if the
            // views or animParam are missing.
            postAnimation(273)
            return
        }

        super.onBackPressed()
    }

    override fun finish() {
        // The result is OK on every exit path, including the finish that follows the shrink
        // animation.
        setResult(Activity.RESULT_OK)
        super.finish()
        //屏蔽activity的默认动画
        if (animParam?.hasShrinkAnimation() == true) {
            // Called after super.finish so the default exit transition does not play on top of the
            // shrink animation that already ran.
            overridePendingTransition(0, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listeners that createVideoFragment and createSpaceFragment added each time a
        // page was created.
        pageListener.clearListeners()
        if (animParam is InvokerDataListParam) {
            val listParam: InvokerDataListParam = animParam as InvokerDataListParam
            val dataKey = listParam.dataKey
            if (!TextUtils.isEmpty(dataKey)) {
                // Drops the cached pages stored under this list's dataKey. Both shrink paths read
                // page rectangles from that cache.
                FragmentPageCache.getInstance().removePages(dataKey)
            }
        }
        AnimCallbackRegistry.find(animParam)?.onStart(this, 273)
    }

    override fun onExtrasRead(extras: Bundle?) {
        super.onExtrasRead(extras)
        if (extras == null) {
            // With no extras, arguments and invokerParam stay null, and the screen shows a toast
            // and finishes.
            ToastUtils.show(this, "播放失败", Toast.LENGTH_SHORT)
            finish()
            return
        }
        arguments = extras
        invokerParam = extras.getParcelable("invoker_video_data")
        if (invokerParam is InvokerAnimParam) {
            // Any other param type leaves animParam null, which turns off all animated entry and
            // exit.
            animParam = invokerParam as InvokerAnimParam
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)

        // The views must be found before the init calls below, because initDragLayout returns
        // early when dragLayout is null.
        dragLayout = findViewById(R.id.root)
        backgroundView = findViewById(R.id.background_color)
        viewPager = findViewById(R.id.view_pager)

        observeWindowAttach()
        initDragLayout()
        initPager()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // The fullscreen flag is cleared again on every visibility change, not just once.
        clearFullscreenFlag()
    }

    /*
    * clear the full screen flag
    * */
    private fun clearFullscreenFlag() {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private fun initPager() {
        // Assigned before the adapter is set. getItem creates the fragments, and they register
        // with pageListener, which is attached just below.
        pagerAdapter = createPagerAdapter()
        viewPager?.let {
            it.setAdapter(pagerAdapter)
            it.setOverScrollMode(View.OVER_SCROLL_NEVER)
            // Turns on the pager's left-edge touch limiting and attaches pageListener so pager
            // events reach the registered fragments.
            it.setLimitLeftEdgeTouchEvent(true)
            it.addOnPageChangeListener(pageListener)
        }
    }

    protected fun createPagerAdapter(): KeyedFragmentPagerAdapter {
        return object : KeyedFragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Fixed layout: position 0 is the video fragment, built from the launch arguments,
                // and every other position is the space fragment. Each call replaces the stored
                // fragment reference and adds one more listener.
                return if (position == 0) createVideoFragment(position, arguments) else createSpaceFragment(position)
            }

            override fun getCount(): Int {
                return 2
            }

            override fun getItemKey(position: Int): String {
                // Each position has a fixed key. The key strings must stay as they are, because
                // they name the fragments in the adapter.
                return if (position == 0) "VideoListFramgent" else "SpaceFragment"
            }
        }
    }

    /**
     * Open so subclasses can supply their own fragment. An override still needs to set
     * videoFragment, because back handling, drags and animations all go through it.
     */
    protected open fun createVideoFragment(position: Int, args: Bundle?): CommonVideoFragment {
        val fragment = CommonVideoFragment.newInstance(args)
        videoFragment = fragment
        // The fragment reports positions back to this activity through the PlaybackListener2
        // callbacks.
        fragment.setPositionListener(this)
        pageListener.addListener(position, fragment)
        return fragment
    }

    protected fun createSpaceFragment(position: Int): SpaceFragment {
        val fragment = SpaceFragment.newInstance(0)
        spaceFragment = fragment
        // Gives the space page the same invoker data as the video page.
        fragment.setInvokerParam(invokerParam)
        pageListener.addListener(position, fragment)
        return fragment
    }

    /**
     * Created together with the activity. Fragment creation adds to it, and onDestroy clears it.
     */
    protected val pageListener: PageChangeDispatcher = PageListener()
    private class PageListener : PageChangeDispatcher() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

        }
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)

        }
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)

        }
    }

    private fun initDragLayout() {
        // Without a root layout, no drag callback is installed and the root is never hidden for
        // the enter animation.
        val dl = dragLayout ?: return
        dl.setDragListener(object : DragCallback() {
            override fun onDragStart() {
                notifyDragStart()
            }

            override fun onDragClose() {
                onDragReleased()
            }

            override fun onDragRestore() {
                onDragEnd()
            }

            override fun onDragOffset(fraction: Float) {
                // Scales the drag fraction by 4 and caps the result at 1. For example, 0.1 becomes
                // 0.4, and 0.3 becomes 1.2, which is capped to 1. The background is fully faded
                // once a quarter of the fraction is reached.
                var progress = fraction * 4
                if (progress > 1) {
                    progress = 1f
                }
                onDragProgress(progress)
            }

            override fun onPositionChanged(draggableLayout: DraggableLayout, capturedView: View, currXPos: Int, currYPos: Int) {
                // Enters the shrink state (273): the feed is turned off and the next video's root
                // is hidden before a target rectangle is chosen.
                onAnimStart(273)
                videoFragment?.let {
                    it.onPositionChanged(draggableLayout, capturedView, currXPos, currYPos)
                }

                // Only feed and data-list params animate back into a rectangle. Any other param
                // restores the feed and leaves the rest to the default DragCallback handling.
                if (animParam is InvokerFeedParam || animParam is InvokerDataListParam) {
                    val isDataList = animParam is InvokerDataListParam
                    var srcRect: Rect? = null
                    //获取视频来源于DataList时，缓存中获取rect
                    if (isDataList) {
                        // Starts as an empty rect. The page cache fills it for the current page
                        // bean when a dataKey and a bean are present.
                        srcRect = Rect()
                        val listParam = animParam as InvokerDataListParam
                        val dataKey = listParam.dataKey
                        val bean = videoFragment?.getCurrentPlayerView()?.getCurrentBBQPageBean()
                        if (!TextUtils.isEmpty(dataKey) && bean != null) {
                            FragmentPageCache.getInstance().offerPageRect(dataKey, bean, srcRect)
                        }
                        // An all-zero rect means nothing was filled in, so the param's own srcRect
                        // is used instead.
                        if ((srcRect.left == 0) && (srcRect.top == 0) && (srcRect.right == 0) && (srcRect.bottom == 0)) {
                            srcRect = animParam?.srcRect
                        }
                    } else {
                        srcRect = animParam?.srcRect
                    }

                    if (srcRect != null) {
                        // Shrinks the dragged view from its current position into srcRect. The
                        // activity finishes when that animation ends.
                        startShrinkAnimation(this@CommonVideoActivity, currXPos, currYPos, srcRect, capturedView, draggableLayout)
                    } else {
                        // With no target rect, the feed is restored and the layout finishes the
                        // activity without an animation.
                        setFeedEnabled(true, true)
                        draggableLayout.finishActivity()
                    }
                } else {
                    //非Feed参数时
                    setFeedEnabled(true, true)
                    super.onPositionChanged(draggableLayout, capturedView, currXPos, currYPos)
                }
            }
        })

        val param = animParam
        // Hides the root while an enter animation is pending, which needs a source rect and the
        // amplify flag. startAnimation sets the alpha back to 1.
        if (param != null && param.srcRect != null && param.hasAmplifyAnimation() && dragLayout != null) {
            dragLayout?.alpha = 0f
        }
    }

    /**
     * 拖拽开始时通知 Fragment
     */
    open fun notifyDragStart() {
        videoFragment?.notifyDragStart()
    }

    /**
     * 结束过渡状态并通知动画回调
     */
    open fun onDragReleased() {
        // Clears transitioning and notifies the registered callback with the shrink code 273.
        transitioning = false
        AnimCallbackRegistry.find(animParam)?.onStart(this, 273)
    }
    open fun onDragEnd() {
        videoFragment?.onDragRestore()
    }
    open fun onDragProgress(progress: Float) {
        backgroundView?.let {
            // A progress of 0.5 gives a background alpha of 0.5, and a progress of 1 makes the
            // background fully transparent.
            it.setAlpha(1 - progress)
        }
        videoFragment?.let {
            // The fragment receives the progress multiplied by 5, so its values range from 0 to 5.
            it.onDragOffset(progress * 5)
        }
    }

    /**
     * 将拖拽中的视图以动画缩回到 srcRect 的位置
     */
    protected fun startShrinkAnimation(activity: Activity, currXPos: Int, currYPos: Int, srcRect: Rect,
                                       capturedView: View,
                                       draggableLayout: DraggableLayout) {
        // The target height includes the measured height of the tab padding view when it is
        // positive. For example, a rect 300 tall with 40 of padding gives 340. The animation runs
        // linearly for 200 ms: it scales back to 1, moves from the drag position to the rect's
        // top-left corner, and resizes to the rect.
        val tabPaddingView = videoFragment?.currentVideoFragment?.tabPaddingView
        val tabPaddingHeight = tabPaddingView?.getMeasuredHeight() ?: 0
        val endHeight = if (tabPaddingHeight > 0) srcRect.bottom - srcRect.top  + tabPaddingHeight else srcRect.bottom - srcRect.top
        val animatorSet = AnimatorSet()
                .setDuration(200L)
        animatorSet.playTogether(
                ViewAnimations.scaleX(capturedView, capturedView.scaleX, 1.0f),
                ViewAnimations.scaleY(capturedView, capturedView.scaleY, 1.0f),
                ViewAnimations.translateX(capturedView, currXPos.toFloat(), srcRect.left.toFloat()),
                ViewAnimations.translateY(capturedView, currYPos.toFloat(), srcRect.top.toFloat()),
                ViewAnimations.animateWidth(activity, capturedView, capturedView.measuredWidth, srcRect.right - srcRect.left, false),
                ViewAnimations.animateHeight(activity, capturedView, capturedView.measuredHeight, endHeight, false)
        )
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // After the shrink ends, feed info is shown again and the drag layout finishes the
                // activity.
                setFeedEnabled(true, true)
                draggableLayout.finishActivity()
            }
        })
        animatorSet.start()
    }

    fun setPlayerVisibility(visibility: Int) {
        // Does nothing when there is no current video fragment or controller.
        videoFragment?.currentVideoFragment?.playerController?.setVisibility(visibility)
    }

    fun setPlayerAlpha(value: Float) {
        videoFragment?.currentVideoFragment?.let {
            it.playerController?.setAlpha(value)
        }
    }

    /**
     * Replaces the rectangle that later shrink animations use as their fallback target. Without
     * animParam it is ignored.
     */
    fun setSrcRect(rect: Rect) {
        if (animParam != null) {
            animParam?.srcRect = rect
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Posts the enter animation (274) only on the first focus gain, and only when a source
        // rect exists and amplify is requested.
        if (hasFocus && !focusHandled) {
            focusHandled = true
            //从外部进入页面的动画
            val param = animParam
            if (param != null && param.srcRect != null && param.hasAmplifyAnimation()) {
                postAnimation(274)
            }
        }
    }

    /**
     * Runs startAnimation later on the pager's message queue and skips it if the activity is
     * finishing by then. Without a pager, it finishes the activity directly.
     */
    protected fun postAnimation(code: Int) {
        val vp = viewPager
        if (vp != null) {
            vp.post { if (!isFinishing) startAnimation(code) }
        } else {
            finish()
        }
    }

    protected open fun onAnimStart(code: Int) {
        // For a shrink, the feed is turned off and the next video fragment's root is hidden before
        // the fragment is told.
        if (code == 273) {
            setFeedEnabled(false, false)
            hidePlayerView()
        }
        videoFragment?.onAnimStart(code)
    }
    protected open fun onAnimEnd(code: Int) {
        // The shrink animation ends the activity here. Any other code restores the background and
        // fades the player in.
        if (code == 273) {
            setFeedEnabled(true, true)
            finish()
        } else {
            backgroundView?.alpha = 1f
            // When a player view exists, its alpha is set to 0 and it fades to 1 over
            // animDuration. Otherwise its alpha is set straight to 1.
            findPlayerView()?.let {
                setPlayerAlpha(0f)
                ViewAnimations.fade(it, 0f, 1f, animDuration).start()
            } ?: setPlayerAlpha(1f)
            setPlayerVisibility(View.VISIBLE)
        }
        videoFragment?.onAnimEnd(code)
    }

    /**
     * 开始动画
     *
     * @param code 274=放大；273=缩小
     */
    private fun startAnimation(code: Int) {
        // Local copies let the null checks below carry over to the rest of the method.
        val vp = viewPager
        val param = animParam
        val dl = dragLayout
        val bg = backgroundView

        if (vp == null || param == null || dl == null || bg == null) {
            // If anything is missing, a shrink still finishes the activity, and an enter animation
            // does nothing.
            if (code == 273) {
                finish()
            }
            return
        }
        onAnimStart(code)
        transitioning = true
        dl.alpha = 1f
        // The player stays invisible during the move. onAnimEnd shows it again for the enter
        // animation.
        setPlayerVisibility(View.INVISIBLE)
        animateView(code, vp, param, vp.measuredWidth, vp.measuredHeight)
    }

    /**
     * The animated view is the pager, and the display size is the pager's measured size.
     */
    private fun animateView(code: Int, view: View, param: InvokerAnimParam, displayWidth: Int, displayHeight: Int) {
        //计算初始位置
        var srcRect: Rect
        // Resolves the rectangle the same way the drag path does: cached page rect first, then
        // param.srcRect. The copy keeps later changes away from param.srcRect.
        if (param is InvokerDataListParam) {
            srcRect = Rect()
            val dataKey = param.dataKey
            val bean: BBQPageBean? = videoFragment?.getCurrentPlayerView()?.getCurrentBBQPageBean()
            //得到代表页对应的rect
            if (!TextUtils.isEmpty(dataKey) && bean != null) {
                FragmentPageCache.getInstance().offerPageRect(dataKey, bean, srcRect)
            }
            //代表页的rect未找到，由默认值代替
            if ((srcRect.left == 0) && (srcRect.top == 0) && (srcRect.right == 0) && (srcRect.bottom == 0)) {
                srcRect = Rect(param.srcRect)
            }
        } else {
            srcRect = Rect(param.srcRect)
        }
        val rectWidth: Int = srcRect.right - srcRect.left
        val rectHeight: Int = srcRect.bottom - srcRect.top

        val startX: Int
        val startY: Int
        val endX: Int
        val endY: Int
        val startWidth: Int
        val endWidth: Int
        val startHeight: Int
        val endHeight: Int
        val startBg: Float
        val endBg: Float
        val duration: Long
        val delay: Long
        val interpolator: Interpolator
        // Default animator that touches no view. Only a shrink with a player view replaces it with
        // a real fade.
        var fadeAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

        if (code == 273) {
            // Shrink: moves from the full pager at (0,0) to the rect. For example, a 1080x1920
            // pager and a rect at (40,200) sized 300x400 end at (40,200) with a size of 300 by 400
            // plus any tab padding.
            startX = 0
            startY = 0
            endX = srcRect.left
            endY = srcRect.top
            startWidth = displayWidth
            endWidth = rectWidth
            startHeight = displayHeight

            val tabPaddingView = videoFragment?.currentVideoFragment?.tabPaddingView
            val tabPaddingHeight = tabPaddingView?.getMeasuredHeight() ?: 0
            endHeight = if (tabPaddingHeight > 0) rectHeight + tabPaddingHeight else rectHeight //高出 TabPaddingView

            startBg = 1f
            endBg = 0f
            duration = 200L
            interpolator = LinearInterpolator()
            // With a player view, it is made visible at alpha 0 and gets a 100 ms fade from 1 to
            // 0. The moving animators wait the same 100 ms.
            val playerView: View? = findPlayerView()
            if (playerView != null) {
                delay = animDuration
                fadeAnimator = ViewAnimations.fade(playerView, 1f, 0f, animDuration) as ValueAnimator
                setPlayerAlpha(0f)
                setPlayerVisibility(View.VISIBLE)
            } else {
                delay = 0L
            }
        } else {
            // Enter: grows from the rect to the full pager over 300 ms with an overshoot tension
            // of 1.5, while the background fades from 0 to 1 with no delay.
            startX = srcRect.left
            startY = srcRect.top
            endX = 0
            endY = 0
            startWidth = rectWidth
            endWidth = displayWidth
            startHeight = rectHeight
            endHeight = displayHeight
            startBg = 0f
            endBg = 1f
            duration = 300L
            delay = 0L
            interpolator = OvershootInterpolator(1.5f)
        }

        backgroundView?.alpha = startBg
        val stateListener = AnimCallbackRegistry.find(param)

        val set = AnimatorSet()
        // Wider than tall counts as landscape, for example a 400x225 rect. Landscape only
        // translates the view and fades, while portrait also resizes width and height.
        if (rectWidth > rectHeight) {
            //横向视频
            set.playTogether(
                    ViewAnimations.translateX(view, startX.toFloat(), endX.toFloat(), duration, delay),
                    ViewAnimations.translateY(view, startY.toFloat(), endY.toFloat(), duration, delay),
                    ViewAnimations.fade(backgroundView, startBg, endBg, duration, delay),
                    fadeAnimator)
        } else {
            // Tells the resize animators whether the view is growing (274) or shrinking.
            val amplify = (code == 274)
            //纵向视频
            set.playTogether(
                    ViewAnimations.translateX(view, startX.toFloat(), endX.toFloat(), duration, delay),
                    ViewAnimations.translateY(view, startY.toFloat(), endY.toFloat(), duration, delay),
                    ViewAnimations.animateWidth(this, view, startWidth, endWidth, duration, delay, amplify),
                    ViewAnimations.animateHeight(this, view, startHeight, endHeight, duration, delay, amplify),
                    ViewAnimations.fade(backgroundView, startBg, endBg, duration, delay),
                    fadeAnimator)
        }
        set.interpolator = interpolator
        // Both end and cancel clear transitioning and call onAnimEnd, so a shrink finishes the
        // activity even when its animation is cancelled.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                stateListener?.onEnd(this@CommonVideoActivity, code)
            }
            override fun onAnimationEnd(animator: Animator) {
                transitioning = false
                stateListener?.onStart(this@CommonVideoActivity, code)
                onAnimEnd(code)
            }
            override fun onAnimationCancel(animation: Animator) {
                transitioning = false
                stateListener?.onReset(this@CommonVideoActivity, code)
                onAnimEnd(code)
            }
        })
        set.start()
    }

    /**
     * 设置进入Feed的参数
     */
    fun setFeedEnabled(showFeed: Boolean, showFeedInfo: Boolean) {
        // Passes both flags to FeedPlayerManager.
        FeedPlayerManager.setInfoVisible(showFeed, showFeedInfo)
    }

    override fun onOrientationChanged(orientation: Int) {
        spaceFragment?.let {
            val spaceFragment = it
            // Takes the page bean for the reported orientation from the video fragment.
            val bean: BBQPageBean? = videoFragment?.getPageBean(orientation)
            // A nonzero mid that equals the user of the current bean means the
            // space page already shows this user, so nothing is reset.
            if (spaceFragment.mid != 0L) {
                val mid = spaceFragment.mid
                if (bean?.originParam?.userInfo != null && (mid == bean?.originParam?.userInfo!!.mid)) {
                    return
                }
            }
            // A bean without user info resets mid to 0. The QR code is refreshed whenever mid is
            // reassigned.
            val newMid = if (bean?.originParam?.userInfo != null) bean.originParam?.userInfo!!.mid else 0L
            spaceFragment.mid = newMid
            spaceFragment.showQrCode()
        }
    }

    override fun onLoadingChanged(loading: Boolean) {
        // Passes the loading flag straight through as the pager's user-input switch.
        viewPager?.setUserInputEnabled(loading)
    }
    override fun onControlsVisibilityChanged(visible: Boolean) {
        // A controls visibility change moves toward page 0. The visible flag is used as the
        // animate flag.
        switchPage(true, visible)
    }
    override fun onLockChanged(locked: Boolean) {
        // A lock change moves toward page 1. The locked flag is used as the animate flag.
        switchPage(false, locked)
    }
    override fun onBufferingChanged(start: Boolean) {}
    override fun onPositionChanged(position: Long, duration: Int) {
        // Forwards playback progress to the video fragment.
        videoFragment?.onPositionChanged(position, duration)
    }

    override fun setOverlayVisible(visible: Boolean) {
        // The video fragment's back handling is turned off while the overlay is visible.
        videoFragment?.setBackEnabled(!visible)
    }

    /**
     * Page stats are empty: blank event id and page name, no args, and tracking off.
     */
    override fun getEventId(): String = ""
    override fun getPageName(): String {
        return ""
    }
    override fun getArgs(): Array<String>? {
        return null
    }
    override fun isTrack(): Boolean {
        return false
    }

    private fun switchPage(prev: Boolean, animate: Boolean) {
        // -1 means there is no pager, and nothing changes.
        val index: Int = viewPager?.getCurrentItem() ?: -1
        if (index == -1) {
            return
        }
        // The target is clamped to the two pages. For example, prev from index 0 gives -1, which
        // becomes 0, and next from index 1 gives 2, which becomes 1.
        val target = if (prev) index - 1 else index + 1
        val nextIndex = when {
            target < 0 -> 0
            target > 1 -> 1
            else -> target
        }
        setPageItem(nextIndex, animate)
    }

    private fun setPageItem(index: Int, animate: Boolean) {
        viewPager?.setCurrentItem(index, animate)
    }

    /**
     * This screen provides no progress bar and no overlay view.
     */
    override fun getProgressBar(): HintProgressBar? {
        return null
    }
    override fun getOverlayView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_activity_common_video
    }

    private fun hidePlayerView() {
        videoFragment?.let {
            // Hides the next video fragment's root during the shrink. The current player is
            // handled separately.
            it.getNextVideoFragment()?.rootView?.setVisibility(View.INVISIBLE)
        }
    }

    private fun findPlayerView(): View? {
        // The inner return exits findPlayerView itself. The result is null when there is no video
        // fragment, no current fragment or no controller.
        return videoFragment?.let {
            return it.currentVideoFragment?.playerController
        }
    }
}
