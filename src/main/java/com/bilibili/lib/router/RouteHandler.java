package com.bilibili.lib.router;

/**
 * A route action written as a handler: the router calls {@link #handle} for its uri.
 */
public interface RouteHandler extends RouteAction<Object> {

    Object handle(RouteRequest request);

    @Override
    default Object act(RouteRequest request) {
        return handle(request);
    }
}
