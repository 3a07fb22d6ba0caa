// Stand-in for the Meishe effect SDK's com.meicam.effect.sdk.NvsEffect (vendor SDK, not served).
package com.meicam.effect.sdk;

public class NvsEffect {
    private float filterIntensity = 1f;

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }
}
