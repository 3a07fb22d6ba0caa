/*
 * Runs on the main looper and moves danmaku between DanmakuQueue2 and the loaded DanmakuQueue by
 * message code: 1 transfers due items, 2 inserts a LoadResult, 3 clears.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class RenderHandler extends Handler {
    private DanmakuQueue queue;
    private DanmakuQueue2 engine;

    RenderHandler(DanmakuQueue2 engine, DanmakuQueue queue) {
        super(Looper.getMainLooper());
        this.engine = engine;
        this.queue = queue;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                if (this.queue != null) {
                    if (null != engine) {
                        ArrayList<DanmakuItem> ready = engine.takeDue();
                        if (ready != null && !ready.isEmpty()) {
                            queue.addAll(ready);
                        }
                    }
                    // Reschedules itself every 250 ms for as long as queue is set, so one message
                    // 1 starts a continuous polling loop.
                    Message message = obtainMessage();
                    message.what = 1;
                    sendMessageDelayed(message, 250);
                }
                break;
            case 2:
                if (msg.obj instanceof LoadResult) {
                    LoadResult result = ((LoadResult) msg.obj);
                    engine.insert(result.trackId, result.danmaku);
                }
                break;
            case 3:
                engine.clear();
                break;

        }
    }

    public void clear() {
        if (null != engine) {
            engine.clear();
        }
        // Dropping all pending messages also ends the 250 ms polling loop.
        removeCallbacksAndMessages(null);
    }
}
