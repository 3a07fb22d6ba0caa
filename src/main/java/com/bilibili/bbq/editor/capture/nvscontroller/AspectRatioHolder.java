/*
 * Holds the aspect ratio passed to each capture start call; it is null.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import com.meicam.sdk.NvsRational;

class AspectRatioHolder {
    static final NvsRational defaultAspectRatio = null;
}
