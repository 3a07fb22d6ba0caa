/*
 * Abstract HashMap of request parameters that subclasses fill through putPairs. The public put is
 * overridden to always throw, so callers cannot add entries with it.
 */
package com.bilibili.api.base.util;

import java.util.HashMap;

public abstract class ParamsMap extends HashMap<String, String> {

    public String put(final String key, final String value) {
        return rejectPut(key, value);
    }

    public ParamsMap(final int capacity) {
        super(capacity);
    }

    protected final void putPairs(String... pairs) {
        // Requires a non-empty, even-length array of alternating keys and values.
        if (pairs.length == 0 || pairs.length % 2 != 0) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < pairs.length; i += 2) {
            String key = pairs[i];
            String value = pairs[i + 1];

            // A pair with a null key or value is skipped; for example, ("a","1","b",null) stores
            // only a=1.
            if (key != null && value != null) {
                // Calls super.put because this class's own put always throws.
                super.put(key, value);
            }
        }
    }

    // Entries are only added through putPairs; direct puts are rejected.
    public final String rejectPut(final String key, final String value) {
        throw new UnsupportedOperationException("Immutable");
    }


}
