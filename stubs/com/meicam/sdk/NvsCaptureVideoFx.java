// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsCaptureVideoFx (vendor SDK, not served).
package com.meicam.sdk;

public class NvsCaptureVideoFx extends NvsVideoFx {
    NvsCaptureVideoFx(int type, String name) {
        super(type, name);
    }
}
