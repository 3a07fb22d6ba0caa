package com.bilibili.bbq.editor.videoeditor.sticker.loader;

import android.graphics.PointF;
import android.text.TextUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsTimelineAnimatedSticker;

import app.common.VideoEngine;

/**
 * Installs sticker packages and ties a new timeline sticker to its clip.
 */
public class StickerBinder {

    /**
     * Installs the animated-sticker package at path with its licence. Returns the package id, or
     * an empty string when there is no engine or the install fails.
     */
    public static String bind(String path, String lic) {
        VideoEngine context = VideoEngine.getInstance();
        if (context == null || TextUtils.isEmpty(path)) {
            return "";
        }
        NvsAssetPackageManager manager = context.getAssetPackageManager();
        if (manager == null) {
            return "";
        }
        StringBuilder packageId = new StringBuilder();
        int ret = manager.installAssetPackage(path, lic, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER, true, packageId);
        if (ret != NvsAssetPackageManager.ASSET_PACKAGE_ERROR_NO_ERROR && ret != NvsAssetPackageManager.ASSET_PACKAGE_ERROR_ALREADY_INSTALLED) {
            return "";
        }
        return packageId.toString();
    }

    /**
     * A new sticker keeps the placement the timeline gave it; the clip records it so a later edit
     * restores it.
     */
    public static void bind(NvsTimelineAnimatedSticker sticker, EditFxStickerClip clip, int editMode) {
        if (sticker == null || clip == null) {
            return;
        }
        clip.setRotationZ(sticker.getRotationZ());
        clip.setScaleFactor(sticker.getScale());
        PointF translation = sticker.getTranslation();
        if (translation != null) {
            clip.setTranslation(translation.x, translation.y);
        }
    }

    /**
     * Cross product of (b - a) and (p - a): its sign tells which side of the edge a-b p lies on.
     */
    public static float crossProduct(PointF a, PointF b, PointF p) {
        return (b.x - a.x) * (p.y - a.y) - (p.x - a.x) * (b.y - a.y);
    }
}
