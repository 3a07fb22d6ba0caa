/*
 * Enumerates the kinds of tracking event, each carrying a short lowercase name that
 * TrackEvent.send compares to choose a logging call.
 */
package com.bilibili.bbq.statistics.track;

public enum EventType {

    EVENT_TYPE_OTHER("other"),
    EVENT_TYPE_PV("pv"),
    EVENT_TYPE_CLICK("click"),
    EVENT_TYPE_SHOW("show"),
    EVENT_TYPE_TRACK("track");

    private String typeName;

    EventType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
