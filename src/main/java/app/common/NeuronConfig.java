/*
 * Holds immutable upload settings, built through Builder or taken from DEFAULT. In the shown code,
 * HttpPoster reads verbose, EventSplitter reads batchSize and useHttps, and PostDecider reads
 * maxCacheBytes, dailyLimit and forceFlushCount. Each of those classes fetches the config from
 * NeuronManager2 when it is constructed.
 */
package app.common;

/**
 * 配置参数，请使用构造器 {@link NeuronConfig.Builder} 来创建
 */
public class NeuronConfig {
    //默认配置
    public static final NeuronConfig DEFAULT = new NeuronConfig(false, false, true, 30, 3, 3145728, 20, 10, 7, 120, 30);

    public final boolean debug;
    public final boolean verbose;
    /**
     * Chooses https over http for uploads, except in test mode, where EventSplitter uses http.
     */
    public final boolean useHttps;
    /**
     * Events per package; EventSplitter replaces it with 1 in test mode.
     */
    public final int batchSize;
    public final int retryCount;
    /**
     * Byte cap on a metered network: once the total in TrafficStatistics reaches it, PostDecider
     * refuses non-urgent batches, while urgent ones still go.
     */
    public final int maxCacheBytes;
    /**
     * PostDecider posts a non-urgent batch at once when its size is strictly above this value;
     * with 20, a batch of 21 events qualifies and one of 20 does not.
     */
    public final int dailyLimit;
    /**
     * PostDecider treats this as minutes since the last upload: with 10, a non-urgent batch goes
     * once more than 600000 ms have passed.
     */
    public final int forceFlushCount;
    public final int flushIntervalMinutes;
    public final int pageViewTimeoutSeconds;
    public final int idleTimeoutSeconds;

    /**
     * 配置构建器
     */
    public static final class Builder {
        /**
         * The Builder defaults match DEFAULT field for field, so new Builder().build() equals
         * DEFAULT in content.
         */
        private boolean debug = false;
        private boolean verbose = false;//是否输出详细调试日志
        private boolean useHttps = true;//是否使用https进行上报
        private int batchSize = 30;//每N条日志拆分为一个网络包
        private int retryCount = 3;
        private int maxCacheBytes = 3 * 1024 * 1024;//计费网络下的上报字节数上限，默认为3M
        private int dailyLimit = 20;//单次事件数超过该值则上报
        private int forceFlushCount = 10;//距上次上报超过该分钟数则上报
        private int flushIntervalMinutes = 7;
        private int pageViewTimeoutSeconds = 120;
        private int idleTimeoutSeconds = 30;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 设置是否输出详细调试信息
         */
        public Builder setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        /**
         * 设置每个网络包包含的最大事件数，超过该值将会切分日志到不同的网络包
         */
        public Builder setBatchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * 设置计费网络下的上报字节数上限，达到后非即时事件不再上报
         */
        public Builder setMaxCacheBytes(int maxCacheBytes) {
            this.maxCacheBytes = maxCacheBytes;
            return this;
        }

        /**
         * 设置事件数阈值，单次事件数超过该值则上报
         */
        public Builder setDailyLimit(int dailyLimit) {
            this.dailyLimit = dailyLimit;
            return this;
        }

        /**
         * 设置上报间隔（单位为分钟），距上次上报超过该间隔则上报
         */
        public Builder setForceFlushCount(int forceFlushCount) {
            this.forceFlushCount = forceFlushCount;
            return this;
        }

        public Builder setFlushIntervalMinutes(int flushIntervalMinutes) {
            this.flushIntervalMinutes = flushIntervalMinutes;
            return this;
        }

        public Builder setPageViewTimeoutSeconds(int pageViewTimeoutSeconds) {
            this.pageViewTimeoutSeconds = pageViewTimeoutSeconds;
            return this;
        }

        public Builder setIdleTimeoutSeconds(int idleTimeoutSeconds) {
            this.idleTimeoutSeconds = idleTimeoutSeconds;
            return this;
        }

        /**
         * Each build returns a fresh NeuronConfig, so the builder can be reused and later changes
         * do not affect configs already built.
         */
        public final NeuronConfig build() {
            return new NeuronConfig(debug, verbose, useHttps, batchSize, retryCount, maxCacheBytes, dailyLimit,
                    forceFlushCount, flushIntervalMinutes, pageViewTimeoutSeconds, idleTimeoutSeconds);
        }
    }

    /**
     * Package-private and positional: arguments must follow the field order, because swapping two
     * int parameters still compiles.
     */
    NeuronConfig(boolean debug, boolean verbose, boolean useHttps, int batchSize, int retryCount, int maxCacheBytes,
                 int dailyLimit, int forceFlushCount, int flushIntervalMinutes,
                 int pageViewTimeoutSeconds, int idleTimeoutSeconds) {
        this.debug = debug;
        this.verbose = verbose;
        this.useHttps = useHttps;
        this.batchSize = batchSize;
        this.retryCount = retryCount;
        this.maxCacheBytes = maxCacheBytes;
        this.dailyLimit = dailyLimit;
        this.forceFlushCount = forceFlushCount;
        this.flushIntervalMinutes = flushIntervalMinutes;
        this.pageViewTimeoutSeconds = pageViewTimeoutSeconds;
        this.idleTimeoutSeconds = idleTimeoutSeconds;
    }
}
