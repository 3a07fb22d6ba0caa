/*
 * Debounced tap handler for the prop entry that proceeds only when the chip's
 * isNotInvokerType16384 is true. It builds a PropEntranceSwitcher for this effect, runs its
 * callback if there is one, and logs the click with the effect id, svid and the switcher's user
 * type.
 */
package com.bilibili.bbq.jplayer.panel

import android.view.View
import app.common.DebouncedClickListener2
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent

class PropEntryClickListener(private val effectId: Long, private val effectName: String, private val videoData: BBQVideoUrlBean.VideoData, private val label: PanelChip.ChipLabel) : DebouncedClickListener2() {

    override fun onSingleClick(v: View?) {
        if (!label.chip.isNotInvokerType16384) {
            return
        }

        label.chip.context?.let {
            // join() yields one switcher that supplies both the callback and the logged user type,
            // so the two come from the same instance.
            val propEntranceSwitcher = PropEntranceSwitcher(it, effectId, effectName).join()
            val callBack = propEntranceSwitcher.getCallback()
            callBack?.onAction()
            TrackEvent.Builder()
                .setEventId("bbq.general.player.item.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(effectId)
                .withArg6(videoData.mSvid)
                .withArg7(propEntranceSwitcher.getUserType())
                .build()
                .send()
        }
    }
}
