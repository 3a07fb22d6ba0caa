package app.common;

import com.bilibili.bbq.editor.capture.ShotEventTracker;

/**
 * Reports where an exposure drag on the capture focus marker came from and the bar's final
 * progress (0 to 200, 100 is no change), as the capture screen's brightness click event.
 */
public final class FocusExposureReporter {
    private FocusExposureReporter() {
    }

    public static void reportExposure(String from, int progress) {
        new ShotEventTracker().reportClick("bbq.video-shot.tool.brightness.click", from, progress);
    }
}
