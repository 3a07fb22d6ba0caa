// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsRational (vendor SDK, not served): a fraction.
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
