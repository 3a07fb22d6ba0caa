/*
 * Static access point to the active free-data settings. A Config is built by Builder and installed
 * through setConfig, which FreeDataManager.init calls. Every static getter reads the single shared
 * config field. Until setConfig runs, the defaults of a fresh Builder apply, so isEnabled starts
 * false and the unicom condition is BooleanCondition.FALSE.
 */
package com.bilibili.fd_service;

import app.common.ProxyNone;

import com.bilibili.fd_service.unicom.BooleanCondition;
import com.bilibili.fd_service.unicom.UnicomTransformTracer;
import com.bilibili.fd_service.unicom.StatusCallback;

public final class FreeDataConfig {

    /**
     * Built when the class loads, so the getters never see a null config before init.
     */
    private static Config config = new Builder().build();

    /**
     * Replaces the whole Config at once; the getters switch to the new values on their next call.
     */
    static void setConfig(Config config) {
        FreeDataConfig.config = config;
    }

    public static long getRequestTimeout() {
        return config.getRequestTimeout();
    }

    public static long getCacheDuration() {
        return config.getCacheDuration();
    }

    public static UnicomTransformTracer getTracer() {
        return config.getTracer();
    }

    public static FreeDataLogger getLogger() {
        return config.logger;
    }

    public static StatusCallback getUnicomCallback() {
        return config.getUnicomCallback();
    }

    public static boolean isEnabled() {
        return config.isEnabled();
    }

    public static BooleanCondition getUnicomConfig() {
        return config.unicomConfig;
    }

    /**
     * Builds a {@link Config}.
     */
    public static class Builder {
        /**
         * Only enabled and unicomConfig have setters here; timeout, cache duration, tag, tracer,
         * monitor, hook and logger always reach build with these defaults.
         */
        private boolean enabled = false;
        /**
         * 6 * 1000 = 6000 and, below, 10 * 60 * 1000 = 600000.
         */
        private long requestTimeout = 6 * 1000;
        private long cacheDuration = 10 * 60 * 1000;
        private String tag = null;
        private UnicomTransformTracer tracer = UnicomTransformTracer.DEFAULT;
        private ProxyNone monitor = ProxyNone.NONE;
        private FreeDataHook hook = null;
        private BooleanCondition unicomConfig = BooleanCondition.FALSE;
        private FreeDataLogger logger = FreeDataLogger.instance;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setUnicomConfig(BooleanCondition unicomConf) {
            // A null argument is ignored and the previous value is kept, so this builder never
            // produces a null unicomConfig.
            if (unicomConf != null) {
                this.unicomConfig = unicomConf;
            }
            return this;
        }

        public Config build() {
            // Each call creates a new Config from the builder's current values, so the builder can
            // be reused.
            return new Config(enabled, requestTimeout, cacheDuration, tag, tracer, monitor, hook, unicomConfig, logger);
        }
    }

    /**
     * Configuration values read through {@link FreeDataConfig}.
     */
    public static final class Config {
        /**
         * Package-private so FreeDataConfig can read logger and unicomConfig directly without
         * getters.
         */
        boolean enabled;
        long requestTimeout;
        long cacheDuration;
        String tag;
        UnicomTransformTracer tracer;

        ProxyNone monitor;
        FreeDataHook hook;

        BooleanCondition unicomConfig;
        FreeDataLogger logger;

        /**
         * Not a constructor parameter; it is always filled from FreeDataStatusManager.
         */
        StatusCallback unicomCallback;

        private Config(
                boolean enabled,
                long requestTimeout,
                long cacheDuration,
                String tag,
                UnicomTransformTracer tracer,
                ProxyNone monitor,
                FreeDataHook hook,
                BooleanCondition unicomConfig,
                FreeDataLogger logger
        ) {
            this.enabled = enabled;
            this.requestTimeout = requestTimeout;
            this.cacheDuration = cacheDuration;
            this.tag = tag;
            this.tracer = tracer;
            this.monitor = monitor;
            this.hook = hook;
            this.unicomConfig = unicomConfig;
            this.logger = logger;
            // Building any Config, including the static default, calls
            // FreeDataStatusManager.getInstance(), which creates that singleton and registers
            // FreeDataNetInterceptor as its listener.
            this.unicomCallback = FreeDataStatusManager.getInstance();
        }

        boolean isEnabled() {
            return enabled;
        }

        long getRequestTimeout() {
            return requestTimeout;
        }

        long getCacheDuration() {
            return cacheDuration;
        }

        UnicomTransformTracer getTracer() {
            return tracer;
        }

        StatusCallback getUnicomCallback() {
            return unicomCallback;
        }
    }

}
