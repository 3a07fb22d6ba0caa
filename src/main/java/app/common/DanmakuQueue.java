/*
 * Thread-shared list of items ready to draw, guarded by a ReentrantLock for emptiness checks, bulk
 * adds, clearing and hit testing. getDanmakus returns the live list itself without the lock, and
 * the render thread reads and removes from it directly.
 */
package app.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DanmakuQueue {

    private volatile ArrayList<DanmakuItem> danmakus;
    private ReentrantLock lock;

    public DanmakuQueue() {
        danmakus = new ArrayList<>();
        lock = new ReentrantLock();
    }

    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    boolean isQueueEmpty(){
        lock.lock();
        try {
            return danmakus == null || danmakus.isEmpty();
        } finally {
            lock.unlock();
        }

    }

    public void addAll(ArrayList<DanmakuItem> items) {
        // Null or empty input returns before taking the lock.
        if (items == null || items.size() <= 0) {
            return;
        }
        lock.lock();
        try {
            danmakus.addAll(items);
        } finally {
            lock.unlock();
        }
    }

    public void clear(){
        lock.lock();
        try {
            danmakus.clear();
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    ArrayList<DanmakuItem> getDanmakus() {
        return danmakus;
    }

    //find the first DanmakuItem hit at whichX and whichY.
    public synchronized DanmakuItem pick(Context context, float whichX, float whichY) {
        // The emptiness check locks and releases on its own before the loop takes the lock again.
        if (isQueueEmpty()) return null;
        lock.lock();
        try {
            // Items are tested in list order, so the earliest item covering the point wins.
            for (DanmakuItem item : danmakus) {
                if (item.hitTest(context, whichX, whichY)) {
                    return item;
                }
            }
        } finally {
            lock.unlock();
        }

        return null;
    }
}
