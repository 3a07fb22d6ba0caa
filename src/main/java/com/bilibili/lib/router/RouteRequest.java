/*
 * Carries the context, uri and extras handed to RouteAction.act. Equality and hashCode use only
 * the uri, so requests that differ only in context or extras are equal.
 */
package com.bilibili.lib.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Defines a request for the specific route.
 */
public final class RouteRequest {

    public final Context context;
    public final Uri uri;
    public final Bundle extras;

    public RouteRequest(Context context, Uri uri, Bundle extras) {
        this.context = context;
        this.uri = uri;
        this.extras = extras;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RouteRequest that = (RouteRequest) o;

        // A request with a null uri equals only itself.
        return uri != null && uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        return uri != null ? uri.hashCode() : 0;
    }
}
