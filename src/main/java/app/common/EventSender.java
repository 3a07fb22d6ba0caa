/*
 * Entry point for a batch: send asks the HttpPoster built with the caller's callback whether to
 * post, and posts only when it agrees; otherwise nothing is sent.
 */
package app.common;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

/**
 * 事件发送器
 */
public class EventSender {
    private PostPolicy poster;

    public EventSender(PostCallback callback) {
        NeuronManager2.getInstance().getConfig();
        poster = new HttpPoster(callback);
    }

    /**
     * 批量发送日志事件
     * @param urgent 是否即时提交
     * @param events 待上报的事件列表
     */
    public void send(boolean urgent, List<NeuronEvent> events) {
        if (poster.shouldPost(urgent, events.size())) {
            poster.postEvents(urgent, events);
        }
    }
}
