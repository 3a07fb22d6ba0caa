/*
 * Builds routes whose target is an action, either an object implementing RouteAction or a Class
 * assignable to it. createRoute wraps the value in an ActionWrapper and returns an ActionRoute.
 * Values that are not actions go to fallbackFactory when one is set; otherwise createRoute throws
 * IllegalStateException, so callers check supports() first. route() returns the fallback
 * ActionRoute from ActionRoute.of for uris that have no mapping.
 */
package com.bilibili.lib.router;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * <p>
 * Create {@link ActionRoute} route factory.
 *
 */
public class ActionRouteFactory implements RouteFactory {

    private RouteFactory fallbackFactory;

    @Override
    public Route route(@NonNull Uri uri) {
        return emptyRoute(uri);
    }

    @Override
    public Route createRoute(@NonNull Uri uri, @NonNull Object value) {
        // Both instances and classes pass isAction; the instanceof check below only chooses how
        // the value reaches the wrapper, and both branches produce the same kind of route.
        if (isAction(value)) {
            if (value instanceof RouteAction) {
                return new ActionRoute(
                        uri,
                        new ActionWrapper(RouteAction.class.cast(value)));
            }
            return new ActionRoute(uri, new ActionWrapper(value));
        }
        if (fallbackFactory == null) {
            throw new IllegalStateException("Make sure you have checked #isSupported() before calling this method.");
        }
        return fallbackFactory.createRoute(uri, value);
    }

    public ActionRoute emptyRoute(@NonNull Uri uri) {
        return ActionRoute.of(uri);
    }

    @Override
    public boolean supports(@NonNull Object value) {
        return isAction(value) ||
                (fallbackFactory != null && fallbackFactory.supports(value));
    }

    /**
     * True for a RouteAction instance, or for a Class that is RouteAction or one of its subtypes;
     * any other object, including a Class of an unrelated type, gives false.
     */
    private boolean isAction(Object value) {
        return value instanceof RouteAction ||
                (value instanceof Class && RouteAction.class.isAssignableFrom((Class<?>) value));
    }

    /**
     * Exactly one of action or actionClass is set and the other stays null; act() uses whichever
     * one is present.
     */
    static class ActionWrapper implements RouteAction {

        final RouteAction<?> action;
        final Class<? extends RouteAction> actionClass;

        public ActionWrapper(@NonNull Object value) {
            if (value instanceof RouteAction) {
                action = (RouteAction<?>) value;
                actionClass = null;
            } else if (value instanceof Class && RouteAction.class.isAssignableFrom((Class)value)) {
                action = null;
                actionClass = (Class<RouteAction>) value;
            } else {
                throw new IllegalArgumentException("Value should be implementation of Action or child of Action");
            }
        }

        @Override
        public Object act(RouteRequest request) {
            if (action != null) {
                return action.act(request);
            } else {
                try {
                    // A class target is instantiated through its no-argument constructor on every
                    // act() call. If that fails, the error is logged and act() returns null.
                    return actionClass.newInstance().act(request);
                } catch (Exception e) {
                    RouterLog.error("Can not create instance for "+actionClass, e);
                }
            }
            return null;
        }
    }
}
