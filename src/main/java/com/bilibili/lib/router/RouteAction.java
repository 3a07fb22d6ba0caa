package com.bilibili.lib.router;

/**
 * The target of an {@code action://} route: it acts on the request and returns its result.
 */
public interface RouteAction<T> {

    T act(RouteRequest request);

    /**
     * Receives the result of an action route once it has acted.
     */
    interface ActionCallback<T> {
        void onResult(T result);
    }
}
