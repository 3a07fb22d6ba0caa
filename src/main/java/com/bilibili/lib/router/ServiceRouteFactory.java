/*
 * Makes service routes. A plain uri always yields an unresolved ServiceRoute, while a Class
 * parameter that is Service or a subclass becomes a resolved ServiceRoute. Any other parameter
 * goes to the fallback factory. With no fallback set, createRoute throws, so callers check
 * supports first.
 */
package com.bilibili.lib.router;

import android.app.Service;
import android.net.Uri;

public class ServiceRouteFactory implements RouteFactory {

    private RouteFactory fallback;

    @Override
    public Route route(Uri actualUri) {
        return createServiceRoute(actualUri);
    }

    @Override
    public Route createRoute(Uri uri, Object parameter) {
        if (isServiceClass(parameter)) {
            return new ServiceRoute(uri, (Class<? extends Service>) parameter);
        }

        if (fallback == null) {
            throw new IllegalStateException("Make sure you have check #isSupported() before calling this method.");
        }

        return fallback.createRoute(uri, parameter);
    }

    public ServiceRoute createServiceRoute(Uri actualUri) {
        return ServiceRoute.create(actualUri);
    }

    @Override
    public boolean supports(Object parameter) {
        return isServiceClass(parameter) || (fallback != null && fallback.supports(parameter));
    }

    private boolean isServiceClass(Object parameter) {
        // Accepts Class objects only; a Service instance or a non-Service class fails this check.
        return parameter instanceof Class && Service.class.isAssignableFrom((Class<?>) parameter);
    }
}
