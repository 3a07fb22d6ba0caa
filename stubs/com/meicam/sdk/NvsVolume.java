// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsVolume (vendor SDK, not served).
package com.meicam.sdk;

public class NvsVolume {
    public float leftVolume;
    public float rightVolume;

    public NvsVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
