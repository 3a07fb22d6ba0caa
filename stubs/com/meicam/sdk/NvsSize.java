// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsSize (vendor SDK, not served).
package com.meicam.sdk;

public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
