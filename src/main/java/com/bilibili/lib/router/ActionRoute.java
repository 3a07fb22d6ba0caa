package com.bilibili.lib.router;

import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

/**
 * <p>
 * Implementation of action routing: the route's action acts on a {@link RouteRequest} built from
 * the context, the uri and the extras, and its result is returned (and given to the callback).
 * </p>
 */
public class ActionRoute extends Route {

    protected final RouteAction<?> action;
    protected RouteAction.ActionCallback actionCallback;

    public ActionRoute(Uri actualUri, RouteAction<?> action) {
        super(actualUri);
        this.action = action;
    }

    @CheckResult
    public ActionRoute withCallback(RouteAction.ActionCallback<?> callback) {
        this.actionCallback = callback;
        return this;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <T> T execute() {
        Object result = action.act(new RouteRequest(context, actualUri, extras));
        if (actionCallback != null) {
            actionCallback.onResult(result);
        }
        return (T) result;
    }

    @Override
    public <T> T getTarget() {
        return (T) action;
    }

    /**
     * The empty route holds no action and only forwards to the route callback.
     */
    static ActionRoute of(Uri uri) {
        return new ActionFallbackRoute(uri);
    }

    // Route used when no action is mapped; it is handed to the callback, if one is set.
    static class ActionFallbackRoute extends ActionRoute {

        public ActionFallbackRoute(Uri actualUri) {
            super(actualUri, null);
        }

        @Override
        public <T> T execute() {
            if (callback != null) {
                callback.handle(context, getActualUri(), extras);
            } else {
                RouterLog.warn("Unsupported action route for uri " + getActualUri());
            }
            return null;
        }
    }
}
