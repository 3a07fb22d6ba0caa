package app.common;

import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.List;

/**
 * 处理策略，用于决定是否提交打点事件以及执行提交
 */
public interface PostPolicy {
    /**
     * 决策逻辑
     * @param urgent    是否即时提交
     * @param size  本次事件数量
     * @return  返回真表示将会执行{@link PostPolicy#postEvents(boolean, List)}方法
     * 否则将会放弃本次提交的数据
     */
    default boolean shouldPost(boolean urgent, int size) {
        // The default rejects everything. An implementation that overrides only postEvents is
        // therefore never posted through EventSender.
        return false;
    }

    /**
     * 执行提交
     * @param urgent    是否立即提交数据
     * @param events    本次待提交的事件数据
     */
    default void postEvents(boolean urgent, List<NeuronEvent> events) {

    }
}
