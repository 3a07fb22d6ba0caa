/*
 * Sets a tracking event builder's args6 to the position fixed at construction, via a lambda.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.TrackEventBuilder

internal class PositionTracker(private val pos: Int) : (TrackEventBuilder) -> Unit {
    override operator fun invoke(receiver: TrackEventBuilder) = receiver.trackPosition()

    private fun TrackEventBuilder.trackPosition() {
        setArgs6 { pos }
    }
}
