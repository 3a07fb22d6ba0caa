/*
 * Lists three video scaling modes, each tagged with a fixed integer code from 1 to 3.
 */
package com.evsavo.player.core.video;

public enum AspectRatio {
    /**
     * 内缩放。
     */
    CENTER_INSIDE(1),
    /**
     * 充满父容器，裁剪方式。
     */
    CENTER_CROP(2),
    CENTER_CROP_VARIANT(3);

    private final int mRatioCode;

    AspectRatio(int ratioCode) {
        this.mRatioCode = ratioCode;
    }
}
