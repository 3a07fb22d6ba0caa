package com.bilibili.lib.router;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * <p>
 * Base route routeFactory.
 *
 */
public interface RouteFactory {

    /**
     * Create a {@link Route} routeFactory for routing {@link Activity}.
     */
    RouteFactory ACTIVITY_FACTORY = new ActivityRouteFactory();

    /**
     * Create a {@link Route} routeFactory for routing POJO.
     */
    RouteFactory DEFAULT_FACTORY = new ServiceRouteFactory();

    /**
     * Create a {@link RouteAction} routeFactory for routing {@link RouteAction}.
     */
    RouteFactory ACTION_FACTORY = new ActionRouteFactory();

    /**
     * Route a uri to a new route object.
     *
     * @param uri uri to be routed.
     * @return the new route instance.
     */
    Route route(@NonNull Uri uri);

    /**
     * Create a route for this uri and value.
     *
     * @param uri   uri to be routed.
     * @param value the POJO instance or class.
     * @return new route instance.
     */
    Route createRoute(@NonNull Uri uri, @NonNull Object value);

    /**
     * Check if the value is supported by routing factory.
     *
     * @param value POJO or Class object
     *
     * @return true if supports
     *         false if this factory does not support this value.
     */
    boolean supports(@NonNull Object value);

}
