/*
 * Describes a loadable module that supplies a ClassTable per scheme, and the tables that resolve
 * uris to classes. Module classes are found by reflection as com.bilibili.lib.router.Module
 * followed by the capitalized name. BaseRouteTable builds its classes array on first lookup. It
 * then walks a RouteNode tree whose levels follow the uri's authority and then its path segments,
 * and the index stored at the node reached selects the class. PatternRouteTable keeps a parallel
 * patterns array so match() can also return the defining pattern, and RouteTable fills both arrays
 * from pattern and class pairs.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract public class Module {
    /**
     * A version of -1 marks an unversioned module, whose authority then has no ":version" suffix.
     */
    static final int DEFAULT_VERSION = -1;
    static final String PACKAGE_NAME = "com.bilibili.lib.router";
    static final String CLASS_NAME_PREFIX = "Module";

    final String name;
    final int version;
    final RouterBootstrap bootstrap;

    protected abstract ClassTable tableOf(String scheme);

    protected Module(String name, int version, RouterBootstrap bootstrap) {
        this.name = name;
        this.version = version;
        this.bootstrap = bootstrap;
    }

    /**
     * For example, name "video" with version 2 gives "video:2", and with DEFAULT_VERSION it gives
     * just "video".
     */
    public final String toAuthority() {
        return version == DEFAULT_VERSION ? name : name + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two modules are equal only when they share the concrete class, the version and the name.
        if (o == null || getClass() != o.getClass()) return false;

        Module module = (Module) o;

        return version == module.version && name.equals(module.name);
    }

    public static Class<? extends Module> findClass(String name) {
        // For example, name "video" looks up com.bilibili.lib.router.ModuleVideo; only the first
        // letter is upper-cased.
        String className = PACKAGE_NAME + '.' + CLASS_NAME_PREFIX + capitalize(name);
        try {
            Class<?> moduleClass = Class.forName(className);
            if (Module.class.isAssignableFrom(moduleClass)) {
                // noinspection unchecked
                return (Class<? extends Module>) moduleClass;
            } else {
                throw new IllegalStateException(className + " should extends Module.");
            }
        } catch (Throwable th) {
            // Any failure, including a missing class or one that does not extend Module, is
            // rethrown wrapped in RuntimeException.
            throw new RuntimeException(th);
        }
    }

    /**
     * Returns an array as long as names. A slot stays null if its name is empty, its class is
     * missing or is not a Module, or the class cannot be instantiated; CompositeTable.compose
     * skips null entries.
     */
    static Module[] findImplements(String... names) {
        if (names == null || names.length <= 0) {
            return new Module[0];
        }
        final Module[] modules = new Module[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (!TextUtils.isEmpty(name)) {
                String className = PACKAGE_NAME + '.' + CLASS_NAME_PREFIX + capitalize(name);
                try {
                    Class<?> moduleClass = Class.forName(className);
                    if (Module.class.isAssignableFrom(moduleClass)) {
                        final Module module;
                        // noinspection unchecked
                        Class<? extends Module> clazz = (Class<? extends Module>) moduleClass;
                        try {
                            module = clazz.newInstance();
                        } catch (Exception e) {
                            RouterLog.warn("cannot create module instance of " + clazz);
                            continue;
                        }
                        modules[i] = module;
                    } else {
                        RouterLog.warn(moduleClass + "is not a Module class");
                    }
                } catch (ClassNotFoundException e) {
                    // no such module, skip it
                }
            }
        }

        return modules;
    }

    private static String capitalize(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return String.valueOf(Character.toUpperCase(name.charAt(0))) + name.substring(1, name.length());
    }

    abstract static class BaseRouteTable implements ClassTable {
        final String scheme;
        final RouteNode root;
        /**
         * volatile so that the double-checked initialisation in indexOf publishes the finished
         * array, and everything written before it, to other threads.
         */
        protected volatile Class[] classes;

        protected BaseRouteTable(String scheme) {
            this.scheme = scheme;
            // The root holds index -1, so a uri that reaches no deeper node resolves to no class.
            this.root = new RouteNode(-1);
        }

        protected int indexOf(Uri uri) {
            // A null uri, or a scheme that differs even in case, yields -1 without touching the
            // tree.
            if (uri == null || !scheme.equals(uri.getScheme())) {
                return -1;
            }
            // The first lookup builds the table under the lock, and later lookups skip
            // synchronisation once classes is set.
            if (this.classes == null) {
                synchronized (this) {
                    if (this.classes == null) {
                        initClasses();
                    }
                }
            }
            if (classes.length == 0) {
                return -1;
            } else {
                return root.match(uri, true);
            }
        }

        @Override
        public final Class<?> classOf(Uri uri) {
            int index = indexOf(uri);
            return index == -1 ? null : classes[index];
        }

        /**
         * The base table has no routes, so indexOf returns -1 for every uri.
         */
        protected void initClasses() {
            classes = new Class[0];
        }

        static class RouteNode {
            /**
             * type 0 is a literal key, type 1 accepts only digit segments and type 2 accepts any
             * segment; index stays -1 on nodes where no route ends.
             */
            int type = -1;
            String key = null;
            int index;
            List<RouteNode> children = null;

            final int match(Uri uri, boolean firstMatch) {
                if (children == null || children.isEmpty()) {
                    return -1;
                }
                // Step -1 compares the authority and each later step compares one path segment, so
                // the authority forms the tree's first level.
                String authority = uri.getAuthority();
                List<String> routeFragments = uri.getPathSegments();
                RouteNode current = this;
                final int lastIdx = routeFragments.size() - 1;
                if (lastIdx >= 0 || authority != null) {
                    for (int i = -1; i <= lastIdx; i++) {
                        String fragment = (i < 0) ? authority : routeFragments.get(i);
                        List<RouteNode> children = current.children;
                        if (children == null) {
                            break;
                        }
                        int size = children.size();
                        RouteNode next = null;
                        // Children are tried in list order and the first to accept the fragment
                        // wins. fill keeps literal children ahead of type 2 ones, so a literal
                        // segment is preferred over a parameter.
                        for (int j = 0; j < size; j++) {
                            RouteNode item = children.get(j);
                            switch (item.type) {
                                case 0:
                                    if (item.key.equals(fragment)) {
                                        next = item;
                                    }
                                    break;
                                case 1:
                                    boolean digitsOnly = true;
                                    // An empty fragment counts as digits only, because the loop
                                    // body never runs.
                                    for (int idx = 0, len = fragment.length(); idx < len; idx++) {
                                        char ch = fragment.charAt(idx);
                                        if (ch < '0' || ch > '9') {
                                            digitsOnly = false;
                                            break;
                                        }
                                    }
                                    if (digitsOnly) {
                                        next = item;
                                    }
                                    break;
                                case 2:
                                    // match all
                                    next = item;
                                    break;
                                default:
                                // ignore error.

                            }
                            if (next != null) {
                                current = next;
                                break;
                            }
                        }

                        // can't match more.
                        if (next == null) {
                            // With firstMatch false, an unmatched fragment makes the whole match
                            // return -1.
                            if (firstMatch) {
                                break;
                            } else {
                                return -1;
                            }
                        }
                    }
                }

                return current.index;
            }

            RouteNode(int index) {
                this.index = index;
            }

            private RouteNode(int index, int type, String key, RouteNode... children) {
                this.type = type;
                this.key = key;
                this.index = index;
                // children becomes an immutable empty list or a fixed-size list over the array, so
                // trees made through create cannot grow afterwards.
                this.children = children.length == 0 ? Collections.<RouteNode>emptyList() : Arrays.asList(children);
            }

            static RouteNode create(int index, int type, String key, RouteNode... children) {
                return new RouteNode(index, type, key, children);
            }
        }
    }

    abstract static class PatternRouteTable extends BaseRouteTable implements ClassTable.MatchingTable {

        protected String[] patterns;

        protected PatternRouteTable(String scheme) {
            super(scheme);
        }

        @Override
        public final DefaultRouteRegistry.RouteEntry match(Uri uri) {
            // indexOf only follows the tree; the segment-count check below then rejects uris
            // longer or shorter than a parameterised pattern.
            final int idx = indexOf(uri);
            if (idx == -1) {
                return null;
            }

            final String pattern = patterns[idx];
            if (matchesPattern(pattern, uri.toString())) {
                // The entry carries the parsed pattern rather than the requested uri, so callers
                // can read parameter names from it.
                return new DefaultRouteRegistry.RouteEntry(Uri.parse(pattern), classes[idx]);
            }

            return null;
        }

        @Override
        protected void initClasses() {
            super.initClasses();
            patterns = new String[0];
        }

        /**
         * Fills the table from its routes, given as pattern, class, pattern, class ...: patterns[i]
         * leads to classes[i]. The authority and each path segment become a node of the tree; a
         * ":name" segment matches any segment and is tried after the literal ones.
         */
        protected final void fill(Object... routes) {
            // n rounds down, so an odd trailing element is ignored.
            final int n = routes.length / 2;
            patterns = new String[n];
            final Class[] built = new Class[n];
            root.children = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                patterns[i] = (String) routes[2 * i];
                built[i] = (Class) routes[2 * i + 1];
                Uri uri = Uri.parse(patterns[i]);
                List<String> fragments = new ArrayList<>();
                fragments.add(uri.getAuthority());
                fragments.addAll(uri.getPathSegments());
                RouteNode node = root;
                for (String fragment : fragments) {
                    // Only literal nodes (0) and any-segment nodes (2) are created here; ":id"
                    // becomes type 2 with key ":id".
                    int type = fragment.startsWith(":") ? 2 : 0;
                    RouteNode next = null;
                    int at = 0;
                    for (RouteNode child : node.children) {
                        if (child.type == type && child.key.equals(fragment)) {
                            next = child;
                            break;
                        }
                        // at counts the non-parameter children. A new literal is therefore
                        // inserted after the existing literals, as children [a, b, :id] plus c
                        // gives [a, b, c, :id], while a new parameter node is appended.
                        if (child.type != 2) at++;
                    }
                    if (next == null) {
                        next = new RouteNode(-1, type, fragment);
                        next.children = new ArrayList<>();
                        node.children.add(type == 2 ? node.children.size() : at, next);
                    }
                    node = next;
                }
                // The node where the pattern's last fragment ends gets its index; a later pattern
                // ending on the same node overwrites it.
                node.index = i;
            }
            // classes is assigned after patterns and the tree, so a reader that sees it non-null
            // also sees both.
            classes = built;
        }

        static boolean matchesPattern(String pattern, String uri) {
            // This uri is a dynamic pattern
            if (pattern.contains("/:")) {
                // The query is dropped and one trailing slash is removed from each side before the
                // parts are counted.
                if (uri.contains("?")) {
                    uri = uri.substring(0, uri.indexOf("?"));
                }

                uri = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
                String uriPattern = pattern.endsWith("/") ? pattern.substring(0, pattern.length() - 1) : pattern;

                return uri.split("/").length == uriPattern.split("/").length;
            }
            return true;
        }
    }

    /**
     * A module's table for one scheme, given its routes as pattern, class, pattern, class ...
     */
    static class RouteTable extends PatternRouteTable {
        /**
         * Held until the first lookup, when initClasses builds the tree and arrays from it.
         */
        private final Object[] routes;

        RouteTable(String scheme, Object... routes) {
            super(scheme);
            this.routes = routes;
        }

        @Override
        protected void initClasses() {
            fill(routes);
        }
    }
}
