/*
 * Pairs one upload URL with the batch of events that EventSplitter assigned to it; HttpPoster
 * posts each package as one request, and the list is kept as passed.
 */
package app.common;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

/**
 * 事件发送包装类，包含待提交的URL，事件列表属性
 */
public class EventPackage {
    private final String url;
    private final List<NeuronEvent> events;

    public EventPackage(String url, List<NeuronEvent> events) {
        this.url = url;
        this.events = events;
    }

    public String getUrl() {
        return url;
    }

    public List<NeuronEvent> getEvents() {
        return events;
    }
}
