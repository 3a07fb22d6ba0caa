/*
 * Builds the scheme-to-registry map that a RouteDispatcher uses. It makes sure the lowercase
 * schemes "activity", "service" and "action" each have a registry with a matching default factory.
 * An entry already in the map under one of those keys is kept rather than replaced.
 */
package com.bilibili.lib.router;

import java.util.HashMap;
import java.util.Map;

public class RouterConfig {
    private Map<String, RouteRegistry> handlers;

    private RouterConfig() {
    }

    public Map<String, RouteRegistry> getHandlers() {
        return handlers;
    }

    public static class ConfigBuilder {
        private Map<String, RouteRegistry> handlers;

        public RouterConfig build() {

            if (handlers == null) {
                handlers = new HashMap<>();
            }

            if (!handlers.containsKey("activity")) {
                DefaultRouteRegistry registry = new DefaultRouteRegistry("activity", RouteFactory.ACTIVITY_FACTORY);
                handlers.put("activity", registry);
            }

            if (!handlers.containsKey("service")) {
                DefaultRouteRegistry registry = new DefaultRouteRegistry("service", RouteFactory.DEFAULT_FACTORY);
                handlers.put("service", registry);
            }

            if (!handlers.containsKey("action")) {
                DefaultRouteRegistry registry = new DefaultRouteRegistry("action", RouteFactory.ACTION_FACTORY);
                handlers.put("action", registry);
            }

            // The config holds the builder's own map, not a copy, so two builds from one builder
            // yield configs that share it.
            RouterConfig config = new RouterConfig();
            config.handlers = handlers;
            return config;
        }
    }
}
