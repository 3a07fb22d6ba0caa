/*
 * Contract for the page controller adapters: finding players and panel callbacks by tag, svid or
 * fragment, moving players into fragment views on updatePages, detaching the current player and
 * releasing all players.
 */
package com.bilibili.bbq.jplayer.player.adapter

import app.common.PagePlayerView
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.video.PanelCallback
import com.bilibili.bbq.jplayer.video.SingleVideoFragment

interface PlayerAdapter {
    fun isPlayerTag(mPlayerTag: Any): Boolean

    fun isPlayerAttached(fragment: SingleVideoFragment?): Boolean

    fun getCurrentPlayer(): PagePlayerView?

    fun getPlayerBySvid(svid: Long): PagePlayerView?

    fun getFragmentBySvid(svid: Long): PanelCallback?

    fun detachCurrentPlayer(): PagePlayerView?

    fun updatePages(
        videoFragments: Array<SingleVideoFragment?>,
        pageBeans: Array<BBQPageBean?>
    )

    fun release()
}
