/*
 * Routes that start an Android Service. A resolved route holds the Service class and starts it
 * with the route's extras. The unresolved variant made by create holds no class and passes its uri
 * and extras to a callback when started. Both override addExtras to go through withExtras, which
 * returns the ServiceRoute type for chaining.
 */
package com.bilibili.lib.router;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ServiceRoute extends Route {

    protected final Class<? extends Service> serviceClass;

    @Override
    public Route addExtras(Bundle bundle) {
        return withExtras(bundle);
    }

    public ServiceRoute(Uri actualUri, Class<? extends Service> serviceClass) {
        super(actualUri);
        this.serviceClass = serviceClass;
    }

    public ServiceRoute withExtras(Bundle bundle) {
        super.addExtras(bundle);
        return this;
    }

    @Override
    public <T> T execute() {
        // Starting a service needs a context, so callers must set one through withContext first.
        if (context == null) {
            throw new NullPointerException("The context in ServiceRoute cannot be null while opening");
        }

        final Intent intent = new Intent(context, serviceClass);
        intent.putExtras(extras);
        context.startService(intent);
        // Starting a service yields no object, so execute here returns null.
        return null;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public <T> T getTarget() {
        // The target is the Service class itself, cast unchecked to the caller's T.
        return (T) serviceClass;
    }

    static ServiceRoute create(Uri uri) {
        // Used where only the uri is known; the class is null, and start hands off to the callback
        // instead.
        return new UnresolvedServiceRoute(uri);
    }

    static class UnresolvedServiceRoute extends ServiceRoute {

        @Override
        public Route addExtras(Bundle bundle) {
            return super.withExtras(bundle);
        }

        public UnresolvedServiceRoute(Uri actualUri) {
            super(actualUri, null);
        }

        @Override
        public void start() {
            // Without a callback, an unresolved route only logs the uri.
            if (callback != null) {
                callback.handle(context, getActualUri(), extras);
            } else {
                RouterLog.warn("Unsupported service route for uri " + getActualUri());
            }
        }
    }
}
