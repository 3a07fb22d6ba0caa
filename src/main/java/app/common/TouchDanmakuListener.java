/*
 * Callbacks DanmakuView sends for item taps, list dialog dismissal and long presses.
 */
package app.common;

public interface TouchDanmakuListener {
    void onDanmakuClick(DanmakuControl view, DanmakuItem chat);

    void onDialogDismiss();

    void onLongPress();
}
