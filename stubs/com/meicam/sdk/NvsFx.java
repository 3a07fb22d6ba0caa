// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsFx (vendor SDK, not served): an effect
// keeps the parameters set on it; nothing is rendered.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsFx extends NvsObject {
    private final Map<String, Object> params = new HashMap<>();
    private float filterIntensity = 1f;

    public void setFloatVal(String name, double value) {
        params.put(name, value);
    }

    public double getFloatVal(String name) {
        Object v = params.get(name);
        return v instanceof Double ? (Double) v : 0;
    }

    public void setStringVal(String name, String value) {
        params.put(name, value);
    }

    public String getStringVal(String name) {
        Object v = params.get(name);
        return v instanceof String ? (String) v : null;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }
}
