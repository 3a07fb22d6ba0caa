/*
 * Empty string-keyed property map, obtainable only through create because the constructor is
 * private.
 */
package app.common;

import java.util.HashMap;
import java.util.Map;

public class PropertyBag {

    private Map<String, Object> properties = new HashMap<>();

    public static PropertyBag create() {
        return new PropertyBag();
    }

    private PropertyBag() {
    }
}
