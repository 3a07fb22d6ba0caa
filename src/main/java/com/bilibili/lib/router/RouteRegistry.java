package com.bilibili.lib.router;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * <p>
 * Routing table definition.
 * </p>
 */
public interface RouteRegistry {

    /**
     * Looks up the target mapped to uri and wraps it in a Route.
     */
    Route route(@NonNull Uri uri);

    /**
     * Register a actual uri to a real target class or instance.
     * If a route mapping with same uri in same registry exists already, the former will be replaced.
     *
     * @param uri   original uri
     * @param value target class or instance
     */
    void register(@NonNull Uri uri, @NonNull Object value);

    /**
     * Removes the mapping registered for uri, if there is one.
     */
    void unregister(@NonNull Uri uri);

    /**
     * Use registered registry for finding.
     *
     * @param modules registries which will be used for finding.
     */
    void useModules(Module... modules);

    /**
     * Query if the value is supported by the registry.
     *
     * @param original uri uri.
     * @param value POJO object or Class object.
     */
    boolean supports(@NonNull Uri original, @NonNull Object value);

}
