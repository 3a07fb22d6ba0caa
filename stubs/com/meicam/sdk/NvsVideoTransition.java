// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsVideoTransition (vendor SDK, not served).
package com.meicam.sdk;

public class NvsVideoTransition extends NvsVideoFx {
    NvsVideoTransition(int type, String name) {
        super(type, name);
    }
}
