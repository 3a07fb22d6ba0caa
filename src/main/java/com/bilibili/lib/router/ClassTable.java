package com.bilibili.lib.router;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Abstraction of general routing table, In fact, each url is finally mapped to a {@link Class} through table searching.
 * For unique key of table could be {@link Uri}, the scheme of which should be finally filtered by other class in upper layer.
 * With the {@link Uri}, all original url could be finally resolved and mapped to a {@link Class},
 * the final class will be used to instantiate.
 *
 */
public interface ClassTable {

    /**
     * Find a {@link Class} with route uri.
     *
     * @param uri route uri.
     * @return target class.
     */
    Class<?> classOf(Uri uri);

    /**
     * A table that also reports the defining pattern of the entry it matched.
     */
    public interface MatchingTable extends ClassTable {

        DefaultRouteRegistry.RouteEntry match(Uri uri);

    }

    /**
     * Searches its tables in the order they were added.
     */
    final class CompositeTable implements MatchingTable {

        final List<ClassTable> tables = new ArrayList<>(8);

        @Override
        public Class<?> classOf(Uri uri) {
            for (ClassTable item : tables) {
                Class<?> cls = item.classOf(uri);
                if (cls != null) {
                    return cls;
                }
            }
            return null;
        }


        public void addTable(ClassTable table) {
            tables.add(table);
        }

        /**
         * With no modules, the given table is returned unchanged, possibly null. Otherwise the
         * existing table comes first, then each module's table for the scheme, skipping null
         * modules and null tables. Returns null when nothing was collected.
         */
        public static ClassTable compose(@NonNull String scheme, Module[] modules, ClassTable table) {
            if (modules == null || modules.length == 0) {
                return table;
            }
            final CompositeTable result = new CompositeTable();
            if (table != null) {
                result.addTable(table);
            }

            for (Module item : modules) {
                if (item != null) {
                    ClassTable add = item.tableOf(scheme);
                    if (add != null) {
                        result.addTable(add);
                    }
                }
            }

            return result.tables.isEmpty() ? null : result;
        }

        /**
         * An exact match returns at once. Otherwise the entry with the longest pattern string is
         * kept, and the earlier one wins a tie. A plain table hit also returns at once, using the
         * uri itself as the pattern, so no path variables are read from it.
         */
        @Override
        public DefaultRouteRegistry.RouteEntry match(Uri uri) {
            DefaultRouteRegistry.RouteEntry fallback = null;
            for (ClassTable item : tables) {
                if (item instanceof MatchingTable) {
                    DefaultRouteRegistry.RouteEntry entry = MatchingTable.class.cast(item).match(uri);
                    if (entry != null) {
                        if (isCompatible(uri, entry.uri)) {
                            return entry;
                        }

                        if (fallback == null || fallback.uri.toString().length() < entry.uri.toString().length()) {
                            fallback = entry;
                        }
                    }
                } else {
                    Class<?> cls = item.classOf(uri);
                    if (cls != null) {
                        return new DefaultRouteRegistry.RouteEntry(uri, cls);
                    }
                }
            }
            return fallback;
        }

        private boolean isCompatible(Uri uri, Uri definition) {
            if (uri.toString().contains("/:")) {
                return true;
            } else {
                String uri1 = uri.toString().endsWith("/") ? uri.toString() : uri.toString() + "/";
                String uri2 = definition.toString().endsWith("/") ? definition.toString() : definition.toString() + "/";
                return uri1.equalsIgnoreCase(uri2);
            }
        }
    }
}
