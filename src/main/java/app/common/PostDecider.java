/*
 * Applies upload rules in a fixed order: an empty batch never posts and urgent batches always do;
 * otherwise a metered network past maxCacheBytes blocks the batch, and a batch above dailyLimit or
 * a long gap since the last upload triggers posting.
 */
package app.common;

/**
 * 用于决定是否需要提交日志
 */
class PostDecider {
    final NeuronConfig config;
    final TrafficStatistics stats;

    PostDecider() {
        config = NeuronManager2.getInstance().getConfig();
        stats = TrafficStatistics.getInstance();
    }

    /**
     * 决策日志是否需要发送
     * @param urgent 是否即时上报
     * @param size    本次事件数量
     * @return  true需要提交，false不需要提交
     */
    public boolean shouldPost(boolean urgent, int size) {
        //无日志无需提交
        if (size == 0) {
            return false;
        }
        //此次事件为即时上报，不需做任何判断，执行发送策略
        if (urgent) {
            return true;
        }
        //计费网络下已上报字节数达到上限时，不再执行发送逻辑
        if (NetworkUtils.isMeteredNetwork()
                && stats.getTotalBytes() >= config.maxCacheBytes) {
            return false;
        }
        //事件数超过指定数，则尽快上报
        if (size > config.dailyLimit) {
            return true;
        }
        //距上次上报超过指定分钟数，则上报
        return (System.currentTimeMillis() - stats.getLastUpdateTime() > config.forceFlushCount * 60 * 1000);
    }
}
