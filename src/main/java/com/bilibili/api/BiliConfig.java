/*
 * Static facade over a single ConfigProvider. setProvider stores it, and each getter checks that
 * it is set before delegating, throwing IllegalStateException if it is not. Several getters are
 * aliases that return another getter's value, and getSignature passes the sign seed through
 * LibBili.c.
 */
package com.bilibili.api;

import com.bilibili.nativelibrary.LibBili;

public class BiliConfig {
    private static BiliConfig.ConfigProvider provider;

    public BiliConfig() {
    }

    /**
     * Replaces any earlier provider; passing null makes every later getter throw again.
     */
    public static void setProvider(BiliConfig.ConfigProvider provider) {
        BiliConfig.provider = provider;
    }

    public static String getAppKey() {
        ensureInitialized();
        return provider.getAppKey();
    }

    public static String getAppSecret() {
        ensureInitialized();
        return provider.getAppSecret();
    }

    public static String getSignSeed() {
        ensureInitialized();
        return provider.getSignSeed();
    }

    public static String getHost() {
        ensureInitialized();
        return provider.getHost();
    }

    public static int getVersionCode() {
        ensureInitialized();
        return provider.getVersionCode();
    }

    public static String getChannel() {
        ensureInitialized();
        return provider.getChannel();
    }

    /**
     * Alias that returns the provider's version code.
     */
    public static int getBuild() {
        return getVersionCode();
    }

    /**
     * Alias that returns the sign seed, not a separate value.
     */
    public static String getMobiApp() {
        return getSignSeed();
    }

    /**
     * Alias that returns the channel.
     */
    public static String getVersion() {
        return getChannel();
    }

    /**
     * With no provider set, this throws IllegalStateException from getSignSeed before LibBili.c is
     * reached.
     */
    public static String getSignature() {
        return LibBili.c(getSignSeed());
    }

    private static void ensureInitialized() throws IllegalStateException {
        if (provider == null) {
            throw new IllegalStateException("Call BiliConfig.init() first!");
        }
    }

    public interface ConfigProvider {
        String getAppKey();

        String getAppSecret();

        String getSignSeed();

        int getVersionCode();

        String getHost();

        String getChannel();
    }
}
