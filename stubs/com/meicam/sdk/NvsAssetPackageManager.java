// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsAssetPackageManager (vendor SDK, not
// served): records installed packages by id (the file name up to its first dot). A package that
// comes with a licence file is checked like the SDK's licence, and refused: no key is held.
package com.meicam.sdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_VIDEOTRANSITION = 1;
    public static final int ASSET_PACKAGE_TYPE_CAPTIONSTYLE = 2;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;
    public static final int ASSET_PACKAGE_TYPE_THEME = 4;
    public static final int ASSET_PACKAGE_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_ERROR_INVALID_PACKAGE = 7;
    public static final int ASSET_PACKAGE_ERROR_LICENSE = 15;
    public static final int ASSET_PACKAGE_STATUS_NOTINSTALLED = 0;
    public static final int ASSET_PACKAGE_STATUS_READY = 2;

    private final Map<String, Integer> installed = new HashMap<>();

    public String getAssetPackageIdFromAssetPackageFilePath(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The synchronous flag is ignored in this stub, so the package is recorded before the call
     * returns; in the SDK, passing false makes the install run in the background.
     */
    public int installAssetPackage(String packagePath, String licencePath, int type, boolean synchronous, StringBuilder packageId) {
        String id = getAssetPackageIdFromAssetPackageFilePath(packagePath);
        if (id.isEmpty()) {
            return ASSET_PACKAGE_ERROR_NAME;
        }
        if (packageId != null) {
            packageId.append(id);
        }
        // This stub never reads the package's contents. An "assets:/" path is accepted without
        // checking that the asset exists, and any other path only has to name an existing file,
        // whereas the SDK opens and validates the package.
        if (!packagePath.startsWith("assets:/") && !new File(packagePath).isFile()) {
            return ASSET_PACKAGE_ERROR_INVALID_PACKAGE;
        }
        if (licencePath != null && !licencePath.isEmpty() && !NvsStreamingContext.verifySdkLicenseFile(null, licencePath)) {
            return ASSET_PACKAGE_ERROR_LICENSE;
        }
        if (installed.containsKey(id)) {
            return ASSET_PACKAGE_ERROR_ALREADY_INSTALLED;
        }
        installed.put(id, type);
        return ASSET_PACKAGE_ERROR_NO_ERROR;
    }

    public int getAssetPackageStatus(String packageId, int type) {
        Integer t = installed.get(packageId);
        return t != null && t == type ? ASSET_PACKAGE_STATUS_READY : ASSET_PACKAGE_STATUS_NOTINSTALLED;
    }
}
