// Stand-in for the Meishe effect SDK's com.meicam.effect.sdk.NvsEffectSdkContext (vendor SDK, not
// served). Its licence stays in force: init checks the licence like the video SDK, which refuses
// (no key is held); as the SDK does then, init still returns the context, unlicensed (its output is
// watermarked). Behind that it makes effects and render cores as data.
package com.meicam.effect.sdk;

import android.content.Context;

import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;

public class NvsEffectSdkContext {
    private static NvsEffectSdkContext instance;
    private static String nativeLibraryDirPath;
    private boolean licensed;
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();

    private NvsEffectSdkContext() {
    }

    public static NvsEffectSdkContext init(Context context, String licencePath, int flags) {
        if (instance == null) {
            instance = new NvsEffectSdkContext();
            instance.licensed = NvsStreamingContext.verifySdkLicenseFile(context, licencePath);
        }
        return instance;
    }

    public static void setNativeLibraryDirPath(String path) {
        nativeLibraryDirPath = path;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public NvsVideoEffect createVideoEffect(String packageId, NvsRational aspectRatio) {
        return new NvsVideoEffect(null, packageId);
    }

    public NvsVideoEffect createVideoEffect(String builtinName) {
        return new NvsVideoEffect(builtinName, null);
    }

    public NvsEffectRenderCore createEffectRenderCore() {
        return new NvsEffectRenderCore();
    }
}
