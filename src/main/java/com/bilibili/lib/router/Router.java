/*
 * Keeps one Router per name and ties each one to an application context and a RouteDispatcher
 * built from a RouterConfig. Callers must attach (or init) before installing modules or creating
 * routes, since both use the dispatcher created there. Module installs feed every scheme registry.
 * Only the global instance also runs each module's bootstrap with the current process name. Routes
 * are built either directly through createRoute or through a RouteRequest, which collects context,
 * fragment, extras, request code and flags and applies them according to the route's type before
 * starting or executing it.
 */
package com.bilibili.lib.router;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Convenience router with default Factories and Registries.
 *
 * <pre><code>
 * Router.getGlobal().init(application);
 * Router.getGlobal().installModules(appModule);
 * </code></pre>
 */
@SuppressWarnings("unused")
public final class Router {

    /**
     * Guarded by its own monitor in getInstance. It must be declared before GLOBAL: static fields
     * are initialized in order, and creating GLOBAL stores into this map.
     */
    private final static Map<String, Router> INSTANCES = new HashMap<>();

    /**
     * Created when the class loads, under the same name getInstance uses for null or empty names,
     * so getInstance(null) returns this same instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static final Router GLOBAL = getInstance("__global__");

    public static Router getGlobal() {
        return GLOBAL;
    }

    public static Router getInstance(String name) {
        // Null and empty names both map to the global instance.
        if (TextUtils.isEmpty(name)) {
            name = "__global__";
        }

        // The lookup runs under the lock, which keeps two racing
        // callers from creating two Routers for the same name.
        Router router;
        synchronized (INSTANCES) {
            if ((router = INSTANCES.get(name)) == null) {
                INSTANCES.put(name, router = new Router(name));
            }
        }
        return router;
    }


    private String name;
    private Context context;
    private RouteDispatcher dispatcher;
    /**
     * Bootstraps that are BootstrapAdapters, keyed by module name; stays null until the global
     * router installs the first such module.
     */
    private Map<String, RouterBootstrap.BootstrapAdapter> bootstraps;
    private Route.RouteCallback interceptor;

    Router(String name) {
        this.name = name;
    }

    /**
     * Initialize router with application context
     *
     * @param application application
     */
    public void init(Application application) {
        // Uses a config with only the default activity, service and action registries.
        attach(application, new RouterConfig.ConfigBuilder().build());
    }

    /**
     * Initialize router with application context and a default config
     *
     * @param context application context
     * @param config  router config
     */
    public void attach(Application context, RouterConfig config) {
        // A repeated attach only warns. It still replaces the context and builds a new dispatcher,
        // so modules installed on the old dispatcher are no longer reached.
        if (this.context != null) {
            RouterLog.warn("Router context has been attached!");
        }

        this.context = context;
        this.dispatcher = new RouteDispatcher(config.getHandlers());
    }


    /**
     * Install Modules
     *
     * @param modules Modules
     */
    public void installModules(Module... modules) {
        // Every router, named or global, hands the modules to all of its registries; the steps
        // below run for the global router only.
        dispatcher.installModules(modules);

        if (!name.equals("__global__")) {
            return;
        }

        // Bootstraps receive the context, so the global router must be attached before this point.
        if (context == null) {
            throw new IllegalStateException("Attach application first!");
        }

        String processName;
        // If /proc cannot be read, the package name is used instead, which is also the default
        // name of an app's main process.
        try {
            processName = getProcessName();
        } catch (IOException ex) {
            processName = context.getPackageName();
        }

        // Null modules and modules without a bootstrap are skipped. Each bootstrap is initialized
        // with the context and process name before it is recorded.
        for (Module module : modules) {
            if (module != null && module.bootstrap != null) {
                module.bootstrap.init(context, processName);
                if (module.bootstrap instanceof RouterBootstrap.BootstrapAdapter) {
                    if (bootstraps == null) {
                        bootstraps = new HashMap<>();
                    }
                    // A later module with the same name replaces the earlier adapter in the map.
                    bootstraps.put(module.name, (RouterBootstrap.BootstrapAdapter) module.bootstrap);
                }
            }
        }
    }

    /**
     * create and install module by classes.
     *
     * @param moduleClasses module classes
     */
    @SafeVarargs
    public final void installModuleClasses(Class<? extends Module>... moduleClasses) throws RuntimeException {
        // All modules are created before any is installed. If one class fails to instantiate (for
        // example, it has no accessible no-arg constructor), the whole call aborts and nothing is
        // installed.
        Module[] modules = new Module[moduleClasses.length];
        for (int i = 0; i < moduleClasses.length; i++) {
            try {
                modules[i] = moduleClasses[i].newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot create instance of module " + moduleClasses[i]);
            }
        }
        installModules(modules);
    }

    private static String getProcessName() throws IOException {
        // /proc/self/cmdline holds the process's arguments separated by NUL bytes. Reading stops
        // at the first NUL (read returns 0) or at end of stream (-1), which leaves just the
        // process name.
        FileInputStream in = new FileInputStream("/proc/self/cmdline");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(64);
            int ch;
            while ((ch = in.read()) > 0) {
                out.write(ch);
            }

            return out.toString("US-ASCII");
        } finally {
            // Closed in finally so the stream is released even when a read throws.
            in.close();
        }
    }

    /**
     * open the uri with route action callback.
     * use the callback to fetch the target object from local previously.
     */
    public void openWithCallback(String uri, RouteAction<?> action) {
        // The action is not run here. dispatch registers it with the registry for the uri's scheme
        // if that registry supports it, and otherwise logs a warning.
        Uri parsedUri = Uri.parse(uri);
        dispatcher.dispatch(parsedUri, action);
    }

    /**
     * Create Route for uri and resolve the target of the route.
     *
     * @param uri Uri string of the route
     * @param <T> cast it to the type with your caller code
     * @return the target of the route
     */
    public <T> T resolveObject(String uri) {
        // Uses the router's own context and interceptor. The result is cast unchecked to whatever
        // T the caller assigns it to.
        RouteRequest request = RouteRequest.of(this);
        return request.resolve(uri);
    }

    /**
     * Create Route and Remove the target of the route.
     *
     * @param uri the uri of the route.
     */
    public void release(Uri uri) {
        // Something is removed only when the uri maps to an ActionRoute; otherwise the request
        // just warns.
        RouteRequest request = RouteRequest.of(this);
        request.release(uri);
    }

    public void release(String uri) {
        release(Uri.parse(uri));
    }

    /**
     * Create a request with the context
     *
     * @param ctx Context
     * @return RouteRequest
     */
    public RouteRequest with(Context ctx) {
        // Replaces the router's context for this request only.
        return RouteRequest.of(this).setContext(ctx);
    }


    /**
     * Create a request with the fragment
     *
     * @param fragment Fragment
     * @return RouteRequest
     */
    public RouteRequest with(Fragment fragment) {
        return RouteRequest.of(this).setFragment(fragment);
    }

    public RouteRequest withString(String key, String value) {
        // Shortcut for a new request that carries one string extra.
        return RouteRequest.of(this).withString(key, value);
    }


    /**
     * Create route for uri.
     */
    public Route createRoute(Uri uri) {
        // Applies the router's context here; RouteRequest.buildRoute then overrides it with the
        // request's own context.
        return dispatcher.createRoute(uri).withContext(context);
    }


    /**
     * Create route for uri.
     */
    public Route createRoute(String uri) {
        return createRoute(Uri.parse(uri));
    }

    @Override
    public String toString() {
        // The dispatcher prints as "null" if attach has not run yet.
        return "router:{" + name + ", mapping:" + dispatcher + '}';
    }

    /**
     * Request Helper for {@link Route}
     * which simplify add the extras, context, fragment
     */
    public static class RouteRequest {
        final Router router;
        Context context;
        Fragment fragment;
        Bundle extras;
        /**
         * -1 means no request code was set, and buildRoute applies only other values.
         */
        int requestCode = -1;
        /**
         * Accumulated with bitwise OR by addFlags and passed to activity routes even when it is 0.
         */
        int flags;
        Route.RouteCallback interceptor;
        RouteAction.ActionCallback<?> callback;
        Uri uri;

        /**
         * Context and interceptor are read from the router at creation, so later changes to the
         * router don't reach an existing request.
         */
        private RouteRequest(Router router) {
            this.router = router;
            this.context = router.context;
            this.interceptor = router.interceptor;
        }

        public static RouteRequest of(Router router) {
            return new RouteRequest(router);
        }

        public RouteRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public RouteRequest setContext(Context context) {
            this.context = context;
            return this;
        }

        public RouteRequest setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public RouteRequest withExtras(Bundle bundle) {
            // Extras are created lazily. putAll copies the given entries into this request's own
            // Bundle, so later with* calls don't write into the caller's bundle.
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putAll(bundle);
            return this;
        }

        public <T extends Parcelable> RouteRequest withParcelable(String key, T value) {
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putParcelable(key, value);
            return this;
        }

        public RouteRequest withInt(String key, int value) {
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putInt(key, value);
            return this;
        }

        public RouteRequest withLong(String key, long value) {
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putLong(key, value);
            return this;
        }

        public RouteRequest withString(String key, String value) {
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putString(key, value);
            return this;
        }

        public RouteRequest withBoolean(String key, boolean value) {
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putBoolean(key, value);
            return this;
        }

        public RouteRequest withBundle(String key, Bundle value) {
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putBundle(key, value);
            return this;
        }

        public RouteRequest setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public RouteRequest addFlags(int flags) {
            // Flags add up: addFlags(1) then addFlags(4) leaves 5, and no method clears a flag
            // once added.
            this.flags |= flags;
            return this;
        }

        public void open(String uri) {
            open(Uri.parse(uri));
        }

        /**
         * Create Route with provided Uri and open it.
         */
        public void open(Uri uri) {
            // start() opens the route; resolve below calls execute() instead and returns its
            // result.
            buildRoute(uri).start();
        }

        public <T> T resolve(String uri) {
            return resolve(Uri.parse(uri));
        }

        /**
         * Create Route with provided Uri and resolve the target of the route.
         *
         * @param uri the uri of the route
         */
        public <T> T resolve(Uri uri) {
            // For a ServiceRoute this starts the service and returns null.
            return buildRoute(uri).execute();
        }

        /**
         * Create Route with uri and extra info.
         */
        public Route buildRoute(Uri uri) {
            // router.createRoute already set the router's context. The request's context replaces
            // it on the next line, so a request built with(ctx) uses ctx.
            Route route = router.createRoute(uri);
            route.withContext(context);
            // Options apply in a fixed order. A type-specific option on a route of the wrong type
            // is skipped with a warning instead of failing.
            if (interceptor != null) {
                route.withCallback(interceptor);
            }

            if (extras != null) {
                route.addExtras(extras);
            }

            if (requestCode != -1) {
                if (route instanceof ActivityRoute) {
                    ((ActivityRoute) route).withRequestCode(requestCode);
                } else {
                    RouterLog.warn("Only ActivityRoute support open request code. Did you use the wrong api?");
                }
            }

            if (fragment != null) {
                if (route instanceof ActivityRoute) {
                    ((ActivityRoute) route).withFragment(fragment);
                } else {
                    RouterLog.warn("Only ActivityRoute support open with Fragment. Did you use the wrong api?");
                }
            }

            if (callback != null) {
                if (route instanceof ActionRoute) {
                    ((ActionRoute) route).withCallback(callback);
                } else {
                    RouterLog.warn("Only ActionRoute support open with Callback. Did you use the wrong api?");
                }
            }

            // Flags and the request uri go to every ActivityRoute, even when flags is 0 and uri is
            // null.
            if (route instanceof ActivityRoute) {
                ((ActivityRoute) route).withFlags(flags);
                ((ActivityRoute) route).withUri(this.uri);
            }
            return route;
        }

        public void release(Uri uri) {
            // Only the context is set, since remove on an ActionRoute is the only use made of this
            // route.
            Route route = router.createRoute(uri);
            route.withContext(context);
            if (route instanceof ActionRoute) {
                ((ActionRoute) route).remove();
            } else {
                RouterLog.warn("Only ActionRoute support release. Did you use the wrong api?");
            }
        }

    }


}
