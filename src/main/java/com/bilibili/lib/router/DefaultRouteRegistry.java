/*
 * Maps uris of one scheme to targets and turns each lookup into a Route through the RouteFactory
 * given at construction. route() first consults the module tables composed by useModules. It then
 * checks the entries added by register(), which sit in a SparseArray keyed by the int that uriKeys
 * returns for each uri. If neither gives a target the factory supports, the factory's empty route
 * for the uri is returned.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;

/**
 * <p>
 * General routing table will filtrate and map for scheme uri.
 * One {@link DefaultRouteRegistry} implementation is for handling one protocol by registering one {@link RouteFactory}.
 *
 */
public class DefaultRouteRegistry implements RouteRegistry {

    final String scheme;
    ClassTable routeTable;
    final UriRules.UriMatcher2 uriKeys;
    final SparseArray<RouteEntry> routesByKey;
    final RouteFactory fallbackFactory;

    public DefaultRouteRegistry(String scheme, RouteFactory factory) {
        this.scheme = scheme;
        this.uriKeys = new UriRules.UriMatcherImpl(scheme);
        this.routesByKey = new SparseArray<>(4);
        this.fallbackFactory = factory;
    }

    @Override
    public Route route(@NonNull Uri uri) {
        if (routeTable != null) {
            // routeTable is only assigned by useModules, which yields null, the previous table or
            // a CompositeTable, so in practice this branch sees a MatchingTable.
            if (routeTable instanceof ClassTable.MatchingTable) {
                RouteEntry entry = ClassTable.MatchingTable.class.cast(routeTable).match(uri);
                if (entry != null) {
                    if (supports(uri, entry.target)) {
                        return fallbackFactory.createRoute(uri, entry.target).withOriginalUri(entry.uri).withRegistry(this);
                    } else {
                        RouterLog.debug("Mapping not supported, scheme = " + scheme + ", target = " + entry.target);
                    }
                }
            } else {
                throw new IllegalStateException("The current RouteTable is supposed to be a RouteTableWrapper.");
            }
        }

        // Module tables win; registered routes are consulted only when no module entry matched or
        // its target was unsupported.
        final int key = uriKeys.match(uri);
        RouteEntry target = routesByKey.get(key);
        if (target != null && supports(uri, target.target)) {
            return fallbackFactory.createRoute(uri, target.target).withOriginalUri(target.uri).withRegistry(this);
        }
        return fallbackFactory.route(uri);
    }

    @Override
    public void register(@NonNull Uri uri, @NonNull Object value) {
        if (uri == null) {
            throw new NullPointerException("Uri key cannot be null!");
        }

        if (!supports(uri, value)) {
            throw new IllegalArgumentException("Mapping not supported, scheme = " +
                    scheme + ", class = " + value.getClass());
        }

        // When uriKeys returns a key already in use, the earlier entry is replaced after a
        // warning.
        int key = uriKeys.register(uri);
        if (routesByKey.indexOfKey(key) >= 0) {
            RouterLog.warn("Replace old route, uri = " + uri);
        }
        routesByKey.put(key, new RouteEntry(uri, value));
    }

    @Override
    public void unregister(@NonNull Uri uri) {
        final int key = uriKeys.match(uri);
        final RouteEntry value = routesByKey.get(key);
        if (value != null) {
            routesByKey.remove(key);
        }
    }

    @Override
    public void useModules(Module... modules) {
        // Each call places the new modules' tables after the current table, so earlier tables are
        // searched first; a null or empty array leaves routeTable unchanged.
        routeTable = ClassTable.CompositeTable.compose(scheme, modules, routeTable);
    }

    @Override
    public boolean supports(@NonNull Uri uri, @NonNull Object value) {
        return scheme.equalsIgnoreCase(uri.getScheme()) && fallbackFactory.supports(value);
    }

    static class RouteEntry {
        final Object target;
        final Uri uri;

        RouteEntry(Uri uri, Object target) {
            this.target = target;
            this.uri = uri;
        }
    }
}
