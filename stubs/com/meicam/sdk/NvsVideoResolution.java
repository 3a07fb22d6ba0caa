// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsVideoResolution (vendor SDK, not served).
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
    public int bitDepth;
}
