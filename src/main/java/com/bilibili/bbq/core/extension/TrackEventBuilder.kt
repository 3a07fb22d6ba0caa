/*
 * Collects an event name, a type and up to three numbered arguments, then builds a TrackEvent from
 * them; name and type must be set before build, or the lateinit access throws.
 */
package com.bilibili.bbq.core.extension

import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent

class TrackEventBuilder {

    private lateinit var eventId: String
    private lateinit var type: EventType
    private val args = HashMap<String, String>()

    fun setEventName(name: String) {
        eventId = name
    }

    fun setEventType(value: EventType) {
        type = value
    }

    /**
     * Each setter evaluates block at once and stores its toString; calling one twice overwrites
     * that key.
     */
    fun setArgs5(block: () -> Any) {
       args["args5"] = block().toString()
    }

    fun setArgs6(block: () -> Any) {
        args["args6"] = block().toString()
    }

    fun setArgs7(block: () -> Any) {
        args["args7"] = block().toString()
    }

    fun build() = TrackEvent(type, eventId, args)
}
