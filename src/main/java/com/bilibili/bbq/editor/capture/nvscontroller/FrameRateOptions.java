/*
 * Holds the frame-rate choices that RecordController returns to callers.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

class FrameRateOptions {
    public static final int[] frameRateOptions = new int[]{15,60};
}
