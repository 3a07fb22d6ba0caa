/*
 * Routes URIs to the RouteRegistry kept for their scheme, in a map keyed by scheme name that is
 * shared with whoever built it. Module installs go to every registry. dispatch registers a value
 * with the registry for the uri's scheme. createRoute asks that registry for a route and falls
 * back to a default route when the scheme has no registry.
 */
package com.bilibili.lib.router;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;

class RouteDispatcher {

    /**
     * Lookups lowercase the uri scheme first, so only lowercase keys can ever be found.
     */
    final Map<String, RouteRegistry> handlers;

    public RouteDispatcher(Map<String, RouteRegistry> handlers) {
        this.handlers = handlers;
    }

    void installModules(Module... modules) {
        for (Map.Entry<String, RouteRegistry> entry : handlers.entrySet()) {
            entry.getValue().useModules(modules);
        }
    }

    void dispatch(Uri uri, Object value) {
        String scheme = uri.getScheme();
        RouteRegistry registry = handlers.get(scheme.toLowerCase());
        // A value is registered only when the registry accepts that uri and value pair; otherwise
        // it is dropped with a warning.
        if (registry != null && registry.supports(uri, value)) {
            registry.register(uri, value);
        } else {
            RouterLog.warn("Unsupported scheme " + scheme + " with parameter " + value);
        }
    }

    /**
     * @param uri the uri to route
     * @return Route for uri
     */
    Route createRoute(Uri uri) {
        String scheme = uri.getScheme();
        RouteRegistry registry = handlers.get(scheme.toLowerCase());
        if (registry != null) {
            return registry.route(uri);
        }

        RouterLog.warn("Unsupported scheme " + scheme + " now!");
        return createFallbackRoute(uri);
    }

    /**
     * override it if you've found a better fallback route
     */
    Route createFallbackRoute(Uri uri) {
        return DefaultRoute.of(uri);
    }

    @Override
    public String toString() {
        // Produces "key: {registry}" entries joined by ", ", with no separator after the last one.
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, RouteRegistry>> it = handlers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RouteRegistry> entry = it.next();
            sb.append(entry.getKey()).append(": {").append(entry.getValue()).append('}');
            if (it.hasNext()) sb.append(", ");
        }
        return sb.toString();
    }
}
