/*
 * Forwards player events to two helpers: a DetectorProxy engine and a DanmakuOverlay. Both are
 * created in the constructor, so every method can be called on a new instance. configure starts
 * both helpers, and the other methods each pass one event to one of them.
 */
package app.common;

public class DanmakuManager {
    public static String VERSION = "0.8.39.3-fix-memleak2";
    DetectorProxy engine;
    DanmakuOverlay overlay;

    public DanmakuManager() {
        engine = new DetectorProxy();
        overlay = new DanmakuOverlay();
    }

    public void configure(String type, long businessId, String url, boolean videoType, long duration, boolean landscape) {
        engine.start(type, businessId, videoType, duration);
        overlay.start(type, businessId, url, videoType, duration, landscape);
    }

    public void seek(long position) {
        engine.refreshUuid(position);
    }

    public void start() {
        engine.reportPlayTime();
    }

    public void setSpeed(long position, int speed) {
        // The engine gets every speed change, and the overlay gets only speeds other than 1.
        engine.reportClick(position, speed);
        if (speed != 1)
            overlay.reportBehavior(speed);
    }

    public void stop() {
        engine.reportFailed();
    }

    public void setMode(int mode) {
        engine.reportBehavior(mode);
    }

    public void pause() {
        engine.reportFrozen();
    }

    public void reset() {
        // onFirstFrame is reported before the play count.
        engine.onFirstFrame();
        engine.reportPlayCount();
    }

    public void setRenderCallback(DanmakuOverlay.PositionProvider callback) {
        overlay.setPositionProvider(callback);
    }

    public void setOverlayEnabled(boolean enable) {
        overlay.onSeekEnd(enable);
    }

    public void setTimes(long startAt, long endAt) {
        overlay.onSeekStart(startAt, endAt);
    }

    public void show() {
        overlay.clearPendingSeek();
    }

    public void hide() {
        overlay.reset();
    }
}
