/*
 * Carries one upload outcome: the events involved, the encoded byte count and a status code, which
 * is an HTTP code or a negative value that HttpPoster sets for failures before or during the
 * request.
 */
package app.common;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

/**
 * 上报打点日志返回结果
 */
public class PostResult {
    private final int statusCode;
    private final int bytes;
    private final List<NeuronEvent> events;

    /**
     * Used when nothing was encoded, so bytes is 0.
     */
    public PostResult(List<NeuronEvent> events, int statusCode) {
        this(events, 0, statusCode);
    }
    public PostResult(List<NeuronEvent> events, int bytes, int statusCode) {
        this.events = events;
        this.statusCode = statusCode;
        this.bytes = bytes;
    }

    /**
     * 判断状态码是否为200
     * @return  true表示上报成功
     */
    public boolean isSuccess() {
        return (200 == this.statusCode);
    }

    /**
     * 判断请求是否可重试（状态码429或503）
     * @return  true表示可重试
     */
    public boolean isRetryable() {
        // Negative codes count as neither success nor retryable.
        return (429 == this.statusCode) || (503 == this.statusCode);
    }

    /**
     * 获取上报的数据字节数
     * @return  返回上报的数据字节数，单位为byte
     */
    public int getBytes() {
        return bytes;
    }

    /**
     * 获取本次上报的全量事件列表
     * @return
     */
    public List<NeuronEvent> getEvents() {
        return events;
    }
}
