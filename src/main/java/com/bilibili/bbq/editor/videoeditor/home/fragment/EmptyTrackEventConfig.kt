/*
 * Track-event builder callback that leaves the given builder unchanged.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment

import com.bilibili.bbq.core.extension.TrackEventBuilder

internal object EmptyTrackEventConfig : (TrackEventBuilder) -> Unit {

    override fun invoke(builder: TrackEventBuilder) {
    }

}
