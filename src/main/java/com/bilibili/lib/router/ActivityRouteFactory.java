/*
 * Creates an ActivityRoute for any Class assignable to Activity. Other values go to
 * fallbackFactory when one is set; otherwise IllegalStateException is thrown. route() returns the
 * fallback ActivityRoute for unmapped uris.
 */
package com.bilibili.lib.router;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * <p>
 * Create {@link ActivityRoute} route factory.
 *
 */
public class ActivityRouteFactory implements RouteFactory {

    private RouteFactory fallbackFactory;

    @Override
    public Route route(@NonNull Uri uri) {
        return emptyRoute(uri);
    }

    @Override
    public Route createRoute(@NonNull Uri uri, @NonNull Object value) {
        if (isActivity(value)) {
            return new ActivityRoute(uri, ((Class<? extends Activity>) value));
        }
        if (fallbackFactory == null) {
            throw new IllegalStateException("Make sure you have checked #isSupported() before calling this method.");
        }
        return fallbackFactory.createRoute(uri, value);
    }

    public ActivityRoute emptyRoute(@NonNull Uri uri) {
        return ActivityRoute.of(uri);
    }

    @Override
    public boolean supports(@NonNull Object value) {
        return isActivity(value) ||
                (fallbackFactory != null && fallbackFactory.supports(value));
    }

    /**
     * Only Class objects qualify; an Activity instance gives false.
     */
    private boolean isActivity(Object value) {
        return value instanceof Class && Activity.class.isAssignableFrom((Class<?>) value);
    }

}
