/*
 * Operations for a danmaku display driven by a PlaybackClock: starting and seeking, adding items,
 * pausing, enabling, touch callbacks and release; DanmakuView implements them.
 */
package app.common;

import android.content.Context;

public interface DanmakuControl{

    void start(long playerId, PlaybackClock timeline);

    void setStartTime(long msec);

    void addDanmaku(int seekToInsert, DanmakuItem item);

    void waitForFrame();

    void pause();
    void resume();

    void setPaused(boolean value);

    boolean isRunning();
    boolean isPrepared();
    void release();

    void setOnTouchDanmakuListener(TouchDanmakuListener mitem);

    boolean getEnable();
    void setEnable(boolean value);

    void refresh();

    void setCurrentContext(Context contextRef);
}
