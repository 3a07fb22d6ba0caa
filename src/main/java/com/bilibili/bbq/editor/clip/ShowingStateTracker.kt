/*
 * Records a boolean in a tracking event builder's args6 as an integer: 1 when isShowing is true,
 * otherwise 0.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.TrackEventBuilder

internal class ShowingStateTracker(private val isShowing: Boolean) : (TrackEventBuilder) -> Unit {
    override fun invoke(receiver: TrackEventBuilder) = receiver.trackShowingState()

    private fun TrackEventBuilder.trackShowingState() {
        setArgs6 { if (isShowing) 1 else 0 }
    }
}
