/*
 * Time-ordered buffer between inserts and rendering. insert, takeDue and clear synchronize on the
 * queue, so a producer thread and the render thread can share it. takeDue reads the PlaybackClock,
 * reports the time to the TimeListener, and returns the leading items that are due after
 * DanmakuLayouter places each one.
 */
package app.common;

import java.util.ArrayList;

public class DanmakuQueue2 {

    private TimeListener listener;
    private DanmakuLayouter recycler;
    private PlaybackClock timeline;

    private volatile ArrayList<DanmakuItem> danmakuQueue = new ArrayList<>();
    private volatile ArrayList<DanmakuItem> priorityQueue = new ArrayList<>();

    public DanmakuQueue2(DanmakuLayouter recycler, PlaybackClock timeline) {
        this.recycler = recycler;
        this.timeline = timeline;
    }

    synchronized void insert(int seekToInsert, DanmakuItem item) {
        if (seekToInsert > -1) {
            // An index larger than the list size makes ArrayList throw IndexOutOfBoundsException.
            danmakuQueue.add(seekToInsert, item);
        } else {
            danmakuQueue.add(item);
        }
    }

    synchronized ArrayList<DanmakuItem> takeDue() {
        long currentTime = 0L;
        // Without both a clock and a listener the time stays 0, so only items stamped at or before
        // 0, or of kind 3, come out.
        if (timeline != null && listener != null) {
            if (!timeline.isPlaying() || timeline.getCurrentTime() <= 0) return null;
            currentTime = timeline.getCurrentTime();
            listener.onTimeChanged(currentTime);
        }

        if (hasNoItems()) {return null;}

        ArrayList<DanmakuItem> list = new ArrayList<>();
        // A non-empty priority list is drained before the main one.
        ArrayList<DanmakuItem> queue = priorityQueue.size() > 0 ? priorityQueue : danmakuQueue;

        while (Math.min(60, queue.size()) > 0) {
            DanmakuItem item = queue.get(0);

            // Kind 3 items leave regardless of time; the loop stops at the first item not yet due,
            // so items behind it wait even if they are due.
            if (currentTime >= item.time || item.getKind() == 3) {
                recycler.placeDanmaku(item);
                list.add(item);
                queue.remove(0);
            } else {
                break;
            }
        }
        return list;
    }

    synchronized void clear() {
        danmakuQueue.clear();
        priorityQueue.clear();
    }

    private boolean hasNoItems() {
        return danmakuQueue.isEmpty() && priorityQueue.isEmpty();
    }

    void setListener(TimeListener listener) {
        this.listener = listener;
    }

    public interface TimeListener {
        void onTimeChanged(long time);
    }
}
