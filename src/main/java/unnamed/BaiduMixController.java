/*
 * Touch listener for the media engine that holds a MixState. processTouchEvent always returns
 * false, so every touch passes through, and start only writes a log line.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.bilibili.mediasdk.api.BBMediaEngine;

import tv.danmaku.android.log.BLog;

public final class BaiduMixController implements BBMediaEngine.BBTouchEventListener, TouchHandler {
    public MixState mixState;

    public BaiduMixController() {
        this.mixState = new MixState();
    }

    public static void start() {
        BLog.d("BaiDuMixController", "start init");
    }

    @Override
    public final boolean processTouchEvent(View view, MotionEvent motionEvent) {
        return false;
    }
}
