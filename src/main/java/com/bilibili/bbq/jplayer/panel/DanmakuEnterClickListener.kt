/*
 * Handles a tap on the danmaku entry once the chip's data is available. It logs the click, then
 * either sends a logged-out user to the login route or opens a DanmakuInputDialog bound to the
 * player. Player event 32 is started before the dialog opens and stopped when it is dismissed or
 * when no dialog opens, so every start has a matching stop.
 */
package com.bilibili.bbq.jplayer.panel

import android.text.TextUtils
import android.view.View
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.jplayer.widget.player.DanmakuInputDialog
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.lib.router.Router

class DanmakuEnterClickListener(private val input: PanelChip.ChipDanmakuInput) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!input.chip.checkDataAvailable()) {
            return
        }

        // This is sent before the context and login checks, so it fires even when nothing opens;
        // svid falls back to 0 when missing.
        TrackEvent.Builder()
            .setEventId("bbq.general.general.danmu-enter.click")
            .setType(EventType.EVENT_TYPE_CLICK)
            .withArg5(input.chip.pageBean.originParam?.mSvid ?: 0L)
            .build()
            .send()

        input.chip.context?.let {
            val accountService = AccountService.getInstance()
            val accessToken = accountService.getAccessToken()
            if (TextUtils.isEmpty(accessToken)) {
                Router.getGlobal().with(it).open(input.chip.loginCheckUrl)
            } else {
                val svid = input.chip.pageBean.originParam?.mSvid ?: 0L
                val queryId = input.chip.pageBean.originParam?.queryId
                input.chip.sendPlayerEvent(32)
                val controller = input.chip.playerController
                if (controller != null && controller.isReady) {
                    val dialog = DanmakuInputDialog(it, svid, queryId, controller)
                    dialog.setOnDismissListener { input.chip.sendPlayerEventStop(32) }
                    dialog.setOnSendListener { input.chip.onLikeCompleted() }
                    dialog.show()
                } else {
                    // With no dialog there is no dismiss callback, so event 32 is stopped here to
                    // close the start above.
                    input.chip.sendPlayerEventStop(32)
                }
            }
        }
    }
}
