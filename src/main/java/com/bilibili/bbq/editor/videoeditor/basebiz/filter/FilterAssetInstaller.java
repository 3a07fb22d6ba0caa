/*
 * Installs a filter package file through the video engine's shared asset package manager,
 * returning the package id it reports, or an empty string when installation fails.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.filter;

import app.common.VideoEngine;

import com.meicam.sdk.NvsAssetPackageManager;

public class FilterAssetInstaller {

    public static String installAssetPackage(String writableDir, String packageFilePath) {
        // The manager appends the package id it reports into this builder.
        StringBuilder assetPackageId = new StringBuilder();
        NvsAssetPackageManager assetPackageManager = VideoEngine.getInstance().getAssetPackageManager();

        int nCode = assetPackageManager.installAssetPackage(writableDir, packageFilePath, 0, true, assetPackageId);
        // 0: installed, 2: already installed
        if (nCode != 0 && nCode != 2) {
            return "";
        }

        return assetPackageId.toString();
    }
}
