/*
 * Sets a fixed event name and the click type on a tracking event builder; a function value of the
 * kind track accepts.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.TrackEventBuilder
import com.bilibili.bbq.statistics.track.EventType

internal object SetSizeTracker : (TrackEventBuilder) -> Unit {
    override operator fun invoke(receiver: TrackEventBuilder) = receiver.trackSetSizeClick()

    private fun TrackEventBuilder.trackSetSizeClick() {
        setEventName("bbq.video-cut.set.size.click")
        setEventType(EventType.EVENT_TYPE_CLICK)
    }
}
