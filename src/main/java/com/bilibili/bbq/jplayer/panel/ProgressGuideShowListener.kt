/*
 * Logs a show event each time the progress bar guide animation starts; the event carries only its
 * id and type, with no video arguments.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.bbq.jplayer.widget.player.HintProgressBar
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent

object ProgressGuideShowListener : HintProgressBar.AnimationListener {

    override fun onGuideAnimationStart() {
        TrackEvent.Builder()
            .setEventId("bbq.rcmd.player.progressbar-guide.show")
            .setType(EventType.EVENT_TYPE_SHOW)
            .build()
            .send()
    }
}
