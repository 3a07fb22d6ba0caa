/*
 * Drives one player kept in slot 0 and tagged 1, serving the fragment and bean at index 1 of the
 * arrays that updatePages receives. If the player is already that view's child, updatePages only
 * rebinds it. Otherwise it creates the player if needed and moves it into the view, and binding
 * hands the whole bean array to the player. The current player is slot 0 with no readiness check,
 * so control events act at once whenever a player exists.
 */
package com.bilibili.bbq.jplayer.player.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.common.BitFlagStore
import app.common.PagePlayerView
import app.common.PlaybackOptions
import app.common.PlayerEventListener
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.video.SingleVideoFragment

class SingleControllerAdapter(
    context: Context,
    config: PlaybackOptions,
    es: Array<Page?>?,
    playerListener: PlayerEventListener?
) :
    ControllerAdapter(context, config, es, playerListener) {

    companion object {
        private const val MIN = 0
        private const val CURRENT = 1
    }

    override fun updatePages(
        videoFragments: Array<SingleVideoFragment?>,
        pageBeans: Array<BBQPageBean?>
    ) {
        if (videoFragments[CURRENT] != null && pageBeans[CURRENT] != null) {

            val newPageBean: BBQPageBean? = pageBeans[CURRENT]
            val newPageView: ViewGroup? = videoFragments[CURRENT]?.videoView
            if (newPageView != null) {
                val currentChild: View? = newPageView.getChildAt(0)
                var page = pagePlayerViews[MIN]
                // The page must be non-null as well, since a null page and an empty view would
                // otherwise compare equal.
                if (currentChild == page?.player && page != null) {
                    // 播放器已挂在当前页上，只重新绑定数据
                    page.svid = newPageBean?.originParam?.mSvid ?: 0
                    bindPlayer(page, pageBeans)
                    return
                }

                newPageView.removeAllViews()
                // The first call creates the player; later calls reuse it and only swap its
                // callback.
                if (page == null) {
                    page = createPage(
                        CURRENT,
                        videoFragments[CURRENT]?.callback
                    )
                } else {
                    page.fragment = videoFragments[CURRENT]?.callback
                }
                (page.player.parent as? ViewGroup)?.removeView(page.player)
                page.player.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                newPageView.addView(page.player)

                page.svid = newPageBean?.originParam?.mSvid ?: 0

                bindPlayer(page, pageBeans)

                // A newly created page takes the slot; a reused page is already there.
                if (page != pagePlayerViews[MIN]) {
                    pagePlayerViews[MIN]?.player?.destroyPlayer()
                    pagePlayerViews[MIN] = page
                }
            }
        }
    }

    /**
     * Sets both action fields of the current bean to 1, retags the player, hands it every bean and
     * applies any pending pause.
     */
    private fun bindPlayer(page: Page?, pageBeans: Array<BBQPageBean?>) {
        if (page != null && pageBeans[CURRENT] != null) {
            pageBeans[CURRENT]?.videoParam?.action?.run {
                actionType = 1
                actionValue = 1
            }

            val player = page.player

            BitFlagStore.getInstance().clearFlag(player.mediaContext)
            player.setPauseViewState(false)
            page.player.setPlayerTag(CURRENT)
            player.showPlayError()
            player.setVideoBeans(pageBeans)
            applyPlayerState(player)
            player.setDanmakuVisibility(View.VISIBLE)
            player.setDanmakuContainerVisibility(View.VISIBLE)
        }
    }

    /**
     * True only for Int 1, the tag this adapter gives its player.
     */
    override fun isPlayerTag(mPlayerTag: Any): Boolean {
        return mPlayerTag is Int && mPlayerTag == CURRENT
    }

    override fun isPlayerAttached(fragment: SingleVideoFragment?): Boolean {
        return (fragment?.videoView?.getChildAt(0) as? PagePlayerView)?.getPlayerTag()
            ?.toString()
            ?.toInt() == CURRENT
    }

    override fun getCurrentPlayer(): PagePlayerView? {
        return pagePlayerViews[MIN]?.player
    }
}
