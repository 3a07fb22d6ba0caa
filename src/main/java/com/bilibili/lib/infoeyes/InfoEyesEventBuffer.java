/*
 * Collects events in a list for subclasses, which format them into text through a header, a
 * per-event formatter and a per-item formatter; null events are ignored, and clear empties the
 * list.
 */
package com.bilibili.lib.infoeyes;

import java.util.ArrayList;
import java.util.List;

public abstract class InfoEyesEventBuffer implements EventSink {
    protected List<InfoEyesEvent> events = new ArrayList<>();

    protected abstract CharSequence formatEvent(InfoEyesEvent event);

    protected abstract CharSequence formatItem(InfoEyesEvent event);

    protected abstract CharSequence getHeader();

    @Override // com.bilibili.lib.infoeyes.EventSink
    public void add(InfoEyesEvent event) {
        if (event != null) {
            this.events.add(event);
        }
    }

    @Override // com.bilibili.lib.infoeyes.EventSink
    public void clear() {
        this.events.clear();
    }
}
