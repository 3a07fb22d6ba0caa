package com.bilibili.lib.router;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * <p>
 * Implementation of Default routing.
 * </p>
 */
class DefaultRoute extends Route {

    protected final Object value;

    public DefaultRoute(Uri actualUri, @Nullable Object value) {
        super(actualUri);
        this.value = value;
    }

    /**
     * Returns the mapped value itself, with an unchecked cast to whatever type the caller expects.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <T> T execute() {
        return (T) value;
    }

    @Override
    public <T> T getTarget() {
        return (T) value;
    }

    /**
     * Fallback holding a null value, for uris that nothing is mapped to.
     */
    static DefaultRoute of(Uri uri) {
        return new DefaultFallbackRoute(uri);
    }

    /**
     * Does nothing; callers read the value through execute or getTarget.
     */
    @Deprecated
    @Override
    public void start() {
        // Do nothing
    }

    // Route used when nothing is mapped; it is handed to the callback, if one is set.
    static class DefaultFallbackRoute extends DefaultRoute {

        public DefaultFallbackRoute(Uri actualUri) {
            super(actualUri, null);
        }

        @Override
        public void start() {
            if (callback != null) {
                callback.handle(context, getActualUri(), extras);
            } else {
                RouterLog.warn("Unsupported default route for uri " + getActualUri());
            }
        }
    }
}
