/*
 * Builds and sends a tracking event in one call; trackEvent sets name and type first, so block may
 * still override them.
 */
package com.bilibili.bbq.core.extension

import com.bilibili.bbq.statistics.track.EventType

/**
 * Block must set name and type itself, otherwise build throws.
 */
fun track(block: TrackEventBuilder.() -> Unit) {
    TrackEventBuilder().apply(block).build().send()
}

fun trackEvent(name: String, eventType: EventType, block: TrackEventBuilder.() -> Unit) {
    TrackEventBuilder().apply {
        setEventName(name)
        setEventType(eventType)
        block()
    }.build().send()
}
