/*
 * Lazily created singleton exposing fixed editing limits and zoom values; every getter returns a
 * constant.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

public class EditConfig {
    private static EditConfig instance = null;

    public static EditConfig getInstance() {
        if (instance == null) {
            instance = new EditConfig();
        }
        return instance;
    }

    public int getMaxResolution() {
        return 720;
    }

    public int getMaxTitleLength() {
        return 80;
    }

    public int getMaxFileSize() {
        // 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB.
        return 10485760;
    }

    public int getMaxDuration() {
        return 30;
    }

    public float getMinZoom() {
        // Minimum, maximum and default zoom all return 3.0, so the range holds a single value.
        return 3.0F;
    }

    public float getMaxZoom() {
        return 3.0F;
    }

    public float getDefaultZoom() {
        return 3.0F;
    }
}
