/*
 * Sets a fixed event name and the click type on a tracking event builder; DiscardDialogSetup
 * applies it from its positive button.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.TrackEventBuilder
import com.bilibili.bbq.statistics.track.EventType

internal object BackClickTracker : (TrackEventBuilder) -> Unit {
    override operator fun invoke(receiver: TrackEventBuilder) = receiver.trackBackClick()

    private fun TrackEventBuilder.trackBackClick() {
        setEventName("bbq.video-cut.option.back.click")
        setEventType(EventType.EVENT_TYPE_CLICK)
    }
}
