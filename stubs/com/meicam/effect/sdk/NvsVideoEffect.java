// Stand-in for the Meishe effect SDK's com.meicam.effect.sdk.NvsVideoEffect (vendor SDK, not
// served): a builtin (by name) or packaged (by package id) effect.
package com.meicam.effect.sdk;

public class NvsVideoEffect extends NvsEffect {
    private final String builtinName;
    private final String packageId;

    NvsVideoEffect(String builtinName, String packageId) {
        this.builtinName = builtinName;
        this.packageId = packageId;
    }

    public String getBuiltinVideoFxName() {
        return builtinName;
    }

    public String getVideoFxPackageId() {
        return packageId;
    }
}
