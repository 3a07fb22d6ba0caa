/*
 * Keeps a fixed array of Page slots and exposes player operations over them. The array is sized
 * lazily from getPageCount, so config must be set before anything reads it; init does that before
 * registering with EventBus. IntPair control events pause or play the current player. If no
 * current player exists yet, the event waits in pendingEvent, and applyPlayerState consumes a
 * pending pause when a page is bound. Subclasses decide which slot is current and how updatePages
 * fills the slots; release unregisters and destroys every player.
 */
package com.bilibili.bbq.jplayer.player.adapter

import android.app.Activity
import android.content.Context
import app.common.ForegroundTracker
import app.common.IntPair
import app.common.PagePlayerView
import app.common.PlaybackOptions
import app.common.PlayerEventListener
import com.bilibili.bbq.jplayer.video.PanelCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 管理各页的 PagePlayerView，对外提供一系列可以操作的player api
 */
abstract class ControllerAdapter(
    private val context: Context,
    config: PlaybackOptions,
    es: Array<Page?>?,
    private var outerListener: PlayerEventListener?
) : PlayerAdapter {
    /**
     * Sized by player type: type 2 gives 3 slots, any other type gives 1, and a count of 0 would
     * still give one slot.
     */
    protected val pagePlayerViews: Array<Page?> by lazy {
        val size = getPageCount(this.config)
        val count = size.takeIf { it != 0 } ?: 1
        arrayOfNulls<Page>(count)
    }

    private var pendingEvent: IntPair? = null

    protected lateinit var config: PlaybackOptions

    /**
     * config is assigned before register because a sticky IntPair may be delivered during
     * register, and handling it reads pagePlayerViews, whose lazy initializer reads config.
     */
    init {
        this.config = config
        EventBus.getDefault().register(this)
        es?.run {
            // Supplied pages are adopted only when their count equals the slot count, otherwise
            // they are ignored; slot i gets tag i + 1, the numbering that bindPlayer and
            // isPlayerTag use.
            if (getPageCount(config) == this.size) {
                forEachIndexed { index, e ->
                    pagePlayerViews[index] = e
                    pagePlayerViews[index]?.player?.setPlayerTag(index + 1)
                    pagePlayerViews[index]?.player?.setPlayerOuterListener(outerListener)
                }
            }
        }
    }

    fun createPage(tag: Any, fragment: PanelCallback?): Page {
        val singlePlayer = PagePlayerView(context, config).apply {
            setPlayerTag(tag)
            setPlayerOuterListener(outerListener)
        }
        return Page(singlePlayer).apply {
            this.fragment = fragment
        }
    }

    /**
     * The sticky copy is removed so the event is handled once. Without a current player the event
     * is stored; with one, first == 1 pauses and first == 2 plays with second as the argument, and
     * any other first is dropped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun receivePlayerControlEvent(event: IntPair) {
        val player = getCurrentPlayer()
        val stickyEvent =
            EventBus.getDefault().getStickyEvent(
                IntPair::class.java
            )
        stickyEvent?.run {
            EventBus.getDefault()
                .removeStickyEvent(this)
        }
        if (player != null) {
            pendingEvent = null
            if (event.first == 1) {
                player.pause(
                    event.second
                )
            } else if (event.first == 2) {
                player.play(
                    event.second
                )
            }
        } else {
            pendingEvent = event
        }
    }

    /**
     * When the Activity is not on top, only showPlayError runs and any pending event is kept for a
     * later call. A pending pause is applied and cleared; a pending event with first == 2 is left
     * untouched here.
     */
    protected fun applyPlayerState(player: PagePlayerView?) {
        player?.apply {
            //页面未处于前台
            if (this@ControllerAdapter.context is Activity && ForegroundTracker.isTopActivity(
                    this@ControllerAdapter.context
                ).not()
            ) {
                showPlayError()
                return
            }
            if (pendingEvent != null && pendingEvent?.first == 1) {
                showPlayError()
                pause(
                    pendingEvent?.second ?: 0
                )
                pendingEvent = null
            } else if (outerListener?.isFinished(getPlayerTag())?.not() == true) {
                showPlayError()
            }
        }
    }

    /**
     * Both svid lookups return the first matching slot in slot order, or null.
     */
    override fun getFragmentBySvid(svid: Long): PanelCallback? {
        pagePlayerViews.forEach {
            if (it != null && it.svid == svid)
                return it.fragment
        }
        return null
    }

    override fun getPlayerBySvid(svid: Long): PagePlayerView? {
        pagePlayerViews.forEach {
            if (it != null && it.svid == svid)
                return it.player
        }
        return null
    }

    /**
     * Empties the slot holding the current player without destroying it, handing the player to the
     * caller.
     */
    override fun detachCurrentPlayer(): PagePlayerView? {
        val player = getCurrentPlayer()
        for (i in pagePlayerViews.indices) {
            if (pagePlayerViews[i]?.player == player) {
                pagePlayerViews[i] = null
                return player
            }
        }
        return null
    }

    /**
     * Unregisters first so no event reaches the adapter while players are destroyed and slots
     * cleared.
     */
    override fun release() {
        EventBus.getDefault().unregister(this)
        for (i in pagePlayerViews.indices) {
            pagePlayerViews[i]?.player?.destroyPlayer()
            pagePlayerViews[i] = null
        }
    }

    companion object {

        fun create(
            context: Context,
            config: PlaybackOptions,
            listener: PlayerEventListener?,
            pages: Array<Page?>?
        ): ControllerAdapter? {
            return when (config.playerType) {
                2 -> MultiControllerAdapter(
                    context,
                    config,
                    pages,
                    listener
                )
                3 -> SingleControllerAdapter(
                    context,
                    config,
                    pages,
                    listener
                )
                else -> null
            }
        }

        fun getPageCount(config: PlaybackOptions): Int {
            return when (config.playerType) {
                2 -> 3
                else -> 1
            }
        }
    }
}
