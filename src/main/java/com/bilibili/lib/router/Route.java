/*
 * Base class for a resolved route. It holds the requested uri, an optional context, registry and
 * callback, and a Bundle of extras that subclasses hand to their targets. The constructor seeds
 * extras with the actual uri and its typed query parameters, and withOriginalUri adds the defining
 * pattern and any path parameters captured from it. start() runs execute() by default, while
 * fallback routes override start() to pass the uri to the callback.
 */
package com.bilibili.lib.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * <p>
 * Handle routing actions, such as providing contexts, flags, extras, etc. Call {@link Route#start()}
 * to start route.
 *
 */
public abstract class Route {

    /**
     * A callback that ignores the route, for dropping an unmatched uri silently.
     */
    public static final RouteCallback NO_OP_CALLBACK = new RouteCallback() {
        @Override
        public void handle(Context context, Uri uri, Bundle extras) {
            // do nothing
        }
    };

    protected Context context;
    protected final Uri actualUri;
    protected RouteRegistry registry;
    protected Uri originalUri;
    /**
     * Query and path parameters, both route_uri_* keys and addExtras values all land in this
     * Bundle; a later put replaces an earlier one with the same key.
     */
    protected Bundle extras = new Bundle();
    protected RouteCallback callback;

    public Route(Uri actualUri) {
        this.actualUri = actualUri;
        extras.putString("route_uri_actual", actualUri.toString());
        // Query parameters go in after route_uri_actual, so a query key with that name replaces
        // it.
        Bundle q = extractQueryParams(actualUri);
        if (q != null && !q.isEmpty()) {
            extras.putAll(q);
        }
    }

    public void start() {
        this.execute();
    }

    @Nullable
    public abstract <T> T execute();

    public <T> T getTarget() {
        return null;
    }

    @CheckResult
    public Route withRegistry(@NonNull RouteRegistry registry) {
        this.registry = registry;
        return this;
    }

    public final Uri getActualUri() {
        return actualUri;
    }

    @CheckResult
    public Route withContext(Context context) {
        this.context = context;
        return this;
    }

    @CheckResult
    public Route addExtras(Bundle extras) {
        if (extras != null) {
            // Merged over the existing extras, so keys given here replace query or path values of
            // the same name.
            this.extras.putAll(extras);
        }
        return this;
    }

    @CheckResult
    public Route withOriginalUri(@NonNull Uri originalUri) {
        this.originalUri = originalUri;
        extras.putString("route_uri_original", originalUri.toString());
        // Path parameters go in after the query parameters and replace any with the same name.
        Bundle dynamicParams = extractPathParams(originalUri, actualUri);
        if (dynamicParams != null && !dynamicParams.isEmpty()) {
            extras.putAll(dynamicParams);
        }
        return this;
    }

    /**
     * Removes the registry entry for actualUri; a route that was never given a registry does
     * nothing.
     */
    public void remove() {
        if (registry == null) {
            return;
        }
        registry.unregister(actualUri);
    }

    @CheckResult
    public Route withCallback(final RouteCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returns Bundle.EMPTY when the query names cannot be read; otherwise it returns a new Bundle
     * with each value typed as an int, long, boolean or string.
     */
    static Bundle extractQueryParams(Uri uri) {
        final Bundle extras = Bundle.EMPTY;
        final Set<String> keys;
        try {
            keys = uri.getQueryParameterNames();
            if (keys == null) {
                return extras;
            }
        } catch (Exception e) {
            return extras;
        }
        final Bundle b = new Bundle();
        try {
            for (String key : keys) {
                String value = uri.getQueryParameter(key);
                // Empty values are skipped, so "?a=&b=1" yields only b.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // "42" becomes an int and "3000000000" a long, since it exceeds Integer.MAX_VALUE;
                // digits too long for a long fail to parse and are dropped.
                if (TextUtils.isDigitsOnly(value)) {
                    try {
                        long intValue = Long.parseLong(value);
                        if (intValue <= Integer.MAX_VALUE) {
                            b.putInt(key, (int) intValue);
                        } else {
                            b.putLong(key, intValue);
                        }
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                    continue;
                }
                // "true" or "false" in any case becomes a boolean; any other text stays a string.
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    b.putBoolean(key, Boolean.parseBoolean(value));
                    continue;
                }
                b.putString(key, value);
            }
        } catch (Exception e) {
            // keep the values parsed so far
        }
        return b;
    }

    static Bundle extractPathParams(Uri originalUri, Uri actualUri) {
        final Bundle extras = Bundle.EMPTY;
        // Actual uri & original uri both can not be null.
        if (actualUri == null || originalUri == null) {
            return extras;
        }

        String actualUrl = actualUri.toString();
        String definitionUrl = originalUri.toString();
        // Delete query strings in url.
        if (actualUrl.contains("?")) {
            actualUrl = actualUrl.substring(0, actualUrl.indexOf("?"));
        }
        if (actualUrl.endsWith("/")) {
            actualUrl = actualUrl.substring(0, actualUrl.length() - 1);
        }
        if (definitionUrl.endsWith("/")) {
            definitionUrl = definitionUrl.substring(0, definitionUrl.length() - 1);
        }
        // Equal uris, ignoring case, have no parameters to capture.
        if (actualUrl.equalsIgnoreCase(definitionUrl)) {
            return extras;
        }

        // Try to match dynamic parameter.
        int startIndex = definitionUrl.indexOf("/:");
        if (startIndex < 0 || actualUrl.length() <= startIndex) {
            return extras;
        }

        // Start matching url.
        final String definitionStart = definitionUrl.substring(0, startIndex);
        final String actualStart = actualUrl.substring(0, startIndex);
        if (!actualStart.equals(definitionStart)) {
            return extras;
        }

        // Both sides are cut from just after that slash, giving ":id/:flag" and "42/true", so
        // segment i of each lines up.
        String definition = definitionUrl.substring(startIndex + 1);
        String actual = actualUrl.substring(startIndex + 1);

        // Match actual uri
        String[] uriSegments = actual.split("/");

        // Parse definition to capture variables.
        String[] definitionSegments = definition.split("/");

        // A count mismatch is only logged; extra actual segments are ignored, and missing ones
        // leave their parameters unset.
        if (uriSegments.length != definitionSegments.length) {
            RouterLog.warn("Actual segments not match with definition, actual size = "
                    + uriSegments.length + ", definition size = " + definitionSegments.length);
        }

        Bundle bundle = new Bundle();
        for (int i = 0; i < definitionSegments.length; i++) {
            String segment = definitionSegments[i];
            // Literal segments and a bare ":" capture nothing.
            if (segment.startsWith(":") && segment.length() > 1) {
                segment = segment.substring(1);
                if (uriSegments.length > i) {
                    if (TextUtils.isDigitsOnly(uriSegments[i])) {
                        try {
                            long intValue = Long.parseLong(uriSegments[i]);
                            if (intValue <= Integer.MAX_VALUE) {
                                bundle.putInt(segment, (int) intValue);
                            } else {
                                bundle.putLong(segment, intValue);
                            }
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    } else if (uriSegments[i].equalsIgnoreCase("true") ||
                            uriSegments[i].equalsIgnoreCase("false")) {
                        bundle.putBoolean(segment, Boolean.parseBoolean(uriSegments[i]));
                    } else {
                        bundle.putString(segment, uriSegments[i]);
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Receives the context, uri and extras from a fallback route that had no target.
     */
    public interface RouteCallback {
        void handle(Context context, Uri uri, Bundle extras);
    }
}
