package com.bilibili.okretro;

/**
 * The older entry point to ApiServiceFactory.
 */
public final class ServiceGenerator {
    private ServiceGenerator() {
    }

    public static <T> T createService(Class<T> service) {
        return ApiServiceFactory.create(service);
    }
}
