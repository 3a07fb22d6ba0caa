/*
 * Builds a String-to-String map of request parameters through chained put calls. int and long
 * values are stored as their decimal text. Calls with a null or empty key are skipped silently,
 * and a null or empty CharSequence value is stored as an empty string.
 */
package app.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    private Map<String, String> params;

    public ParamsBuilder() {
        params = new HashMap<>();
    }

    public ParamsBuilder put(String key, int value) {
        if (!isBlank(key)) {
            params.put(key, value + "");
        }
        return this;
    }

    public ParamsBuilder put(String key, long value) {
        if (!isBlank(key)) {
            params.put(key, value + "");
        }
        return this;
    }

    public ParamsBuilder put(String key, CharSequence value) {
        if (!isBlank(key)) {
            // A null value is stored as an empty string, so no null reaches the map.
            String result = isBlank(value) ? "" : value.toString();
            params.put(key, result);
        }
        return this;
    }

    /**
     * Returns the live backing map, not a copy, so later put calls still show up in a map already
     * handed out.
     */
    public Map<String, String> getParams() {
        return params;
    }

    private boolean isBlank(CharSequence seq) {
        return TextUtils.isEmpty(seq);
    }
}
