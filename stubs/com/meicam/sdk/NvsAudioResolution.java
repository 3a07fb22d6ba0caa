// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsAudioResolution (vendor SDK, not served).
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
    public int sampleFormat;
}
