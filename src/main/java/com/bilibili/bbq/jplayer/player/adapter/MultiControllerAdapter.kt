/*
 * Drives three player slots tagged 1, 2 and 3, with index 1 (CURRENT) being the slot that
 * getCurrentPlayer and control events use. updatePages rebuilds the slots from new fragments and
 * beans. Players already showing a bean follow it to its new index, and the rest are reused before
 * new ones are created. Each is moved into its fragment's video view if not already there and
 * bound according to its tag. Unused players are destroyed before the slot array is replaced.
 */
package com.bilibili.bbq.jplayer.player.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.common.BitFlagStore
import app.common.PagePlayerView
import app.common.PlaybackOptions
import app.common.PlayerEventListener
import app.common.VideoResourceUtils
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.video.SingleVideoFragment

class MultiControllerAdapter(
    context: Context,
    config: PlaybackOptions,
    es: Array<Page?>?,
    playerListener: PlayerEventListener?
) : ControllerAdapter(context, config, es, playerListener) {

    companion object {
        private const val CURRENT = 1
    }

    // 仅在当前页播放器就绪时返回
    override fun getCurrentPlayer(): PagePlayerView? {
        // Returns null unless updateTag and isReady both return true, so control events wait in
        // pendingEvent until the middle player passes both.
        val player: PagePlayerView? = pagePlayerViews[CURRENT]?.player
        if (player == null || !player.updateTag() || !player.isReady()) {
            return null
        }
        return player
    }

    override fun updatePages(
        videoFragments: Array<SingleVideoFragment?>,
        pageBeans: Array<BBQPageBean?>
    ) {
        // Nothing changes unless the middle fragment and bean both exist.
        if (videoFragments[CURRENT] != null && pageBeans[CURRENT] != null) {
            val tempPages =
                arrayOfNulls<Page>(getPageCount(config))
            val unAppliedPages = takeMatchingPages(pageBeans, tempPages)
            videoFragments.forEachIndexed { index, videoFragment ->
                val newPageView: ViewGroup? = videoFragment?.videoView
                if (newPageView != null) {
                    val currentChild: View? = newPageView.getChildAt(0)
                    // The player meant for this index is not yet this view's child, so it is found
                    // or created and moved in; the else branch only rebinds a player already in
                    // place.
                    if (currentChild == null || tempPages[index]?.player != currentChild) {
                        // Leftover players are reused in order before a new one is created with
                        // tag index + 1.
                        if (tempPages[index] == null) {
                            if (unAppliedPages.size > 0) {
                                tempPages[index] = unAppliedPages.removeAt(0)
                            }
                            if (tempPages[index] == null) {
                                tempPages[index] = createPage(
                                    index + 1,
                                    videoFragments[index]?.callback
                                )
                            }
                        } else {
                            Log.e(
                                "ControllerAdapter",
                                "error===data duplicated ???"
                            )
                        }
                        if (tempPages[index] != null) {
                            (tempPages[index]?.player?.parent as? ViewGroup)?.removeView(
                                tempPages[index]?.player
                            )
                            newPageView.removeAllViews()
                            tempPages[index]?.player?.layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            newPageView.addView(tempPages[index]?.player)
                            tempPages[index]?.fragment = videoFragments[index]?.callback

                            tempPages[index]?.svid =
                                pageBeans[index]?.originParam?.mSvid ?: 0

                            bindPlayer(tempPages[index], pageBeans[index], index + 1)
                        }
                    } else {

                        tempPages[index]?.fragment = videoFragments[index]?.callback
                        tempPages[index]?.svid =
                            pageBeans[index]?.originParam?.mSvid ?: 0

                        bindPlayer(tempPages[index], pageBeans[index], index + 1)
                    }
                }
            }

            // These players are not in tempPages and would otherwise be dropped without destroyPlayer.
            unAppliedPages.forEach {
                Log.e("ControllerAdapter", "has unused player")
                it.player.destroyPlayer()
            }
            // Every previous player is now either in tempPages or destroyed; indexes left null in
            // tempPages become null slots.
            tempPages.forEachIndexed { index, page ->
                pagePlayerViews[index] = page
            }
        }
    }

    /**
     * Sets the bean's action fields to 0 and 1, then acts by tag. Tag 1 seeks to 0 and reloads
     * danmaku without taking a new bean. Tag 2 sets actionType to 1, takes the bean and applies
     * pending state. Tag 3 takes only a non-null bean.
     */
    private fun bindPlayer(page: Page?, bean: BBQPageBean?, index: Int) {

        page ?: return

        bean?.videoParam?.action?.run {
            actionType = 0
            actionValue = 1
        }

        val player = page.player
        val danmakuController = player.mediaContext?.danmakuController

        // Clears flags stored for this player's media context before it is rebound.
        BitFlagStore.getInstance().clearFlag(player.mediaContext)
        player.setPauseViewState(false)
        page.player.setPlayerTag(index)
        when (index) {
            1 -> {
                player.showPlayError()
                player.seekTo(0)
                danmakuController?.release()
                danmakuController?.invalidateView()
                danmakuController?.reload()
            }
            2 -> {
                bean?.videoParam?.action?.actionType = 1
                player.setVideoBean(bean)
                applyPlayerState(player)
            }
            3 -> {
                if (bean != null) {
                    player.setVideoBean(bean)
                }
                player.showPlayError()
            }
        }
        player.setDanmakuVisibility(View.VISIBLE)
        player.setDanmakuContainerVisibility(View.VISIBLE)
    }

    /**
     * Only Int 2, the middle slot's tag, matches.
     */
    override fun isPlayerTag(mPlayerTag: Any): Boolean {
        return mPlayerTag is Int && mPlayerTag == 2
    }

    /**
     * Compares the tag of the view's first child through its string form, so Int 2 matches.
     */
    override fun isPlayerAttached(fragment: SingleVideoFragment?): Boolean {
        return (fragment?.videoView?.getChildAt(0) as? PagePlayerView)?.getPlayerTag()
            ?.toString()
            ?.toInt() == 2
    }

    /**
     * For each bean in order, the first remaining page whose current bean isSamePage goes to the
     * same index and leaves the list, so a page matches at most once. Example: pages A, B, C
     * showing x, y, z with new beans y, z, w give target [B, C, null] and leftover [A], which
     * updatePages then reuses for index 2.
     */
    @Synchronized
    private fun takeMatchingPages(
        pageBeans: Array<BBQPageBean?>,
        target: Array<Page?>
    ): MutableList<Page> {
        val tempUnAppliedPages = pagePlayerViews.filterNotNull() as ArrayList<Page>

        for (i in pageBeans.indices) {
            val bean = pageBeans[i]
            for (j in tempUnAppliedPages.indices) {
                val page = tempUnAppliedPages[j]
                if (VideoResourceUtils.isSamePage(
                        bean,
                        page.player.getCurrentBBQPageBean()
                    )
                ) {
                    target[i] = page
                    tempUnAppliedPages.remove(page)
                    break
                }
            }
        }
        return tempUnAppliedPages
    }
}
