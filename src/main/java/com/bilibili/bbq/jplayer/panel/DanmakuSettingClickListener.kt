/*
 * Opens the danmaku settings dialog when the chip's danmakuView is a DanmakuView and skips it
 * otherwise; the click is logged either way, with the svid as text, or "0" when absent.
 */
package com.bilibili.bbq.jplayer.panel

import android.view.View
import app.common.DanmakuView
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.statistics.track.EventType

class DanmakuSettingClickListener(private val input: PanelChip.ChipDanmakuInput) : View.OnClickListener {

    override fun onClick(v: View?) {
        (input.chip.danmakuView as? DanmakuView)?.let {
            it.showDialog(input.chip.context)
        }

        trackEvent("bbq.general.general.danmusetting.click", EventType.EVENT_TYPE_CLICK) {
            setArgs5 {
                (input.chip.pageBean.originParam?.mSvid ?: 0L).toString()
            }
        }
    }
}
