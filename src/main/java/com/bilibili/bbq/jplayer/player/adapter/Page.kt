/*
 * Pairs one player view with the svid and panel callback it currently serves.
 */
package com.bilibili.bbq.jplayer.player.adapter

import app.common.PagePlayerView
import com.bilibili.bbq.jplayer.video.PanelCallback

class Page(val player: PagePlayerView) {
    var svid: Long = 0

    var fragment: PanelCallback? = null
}
