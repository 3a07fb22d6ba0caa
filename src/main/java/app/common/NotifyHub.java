/*
 * Process-wide registry that passes progress callbacks on to registered ProgressListener objects.
 * Listeners are added and removed under a lock on the list. Notifications copy the list into an
 * array and call each listener outside the lock, so a listener may register or unregister during a
 * callback. Each notify method passes its arguments unchanged to the matching listener method.
 */
package app.common;

import java.util.ArrayList;

public class NotifyHub {

    private static NotifyHub instance = null;

    /**
     * Lazily creates the single shared instance, checking again inside the lock.
     */
    public static NotifyHub getInstance() {
        if (null == instance) {
            synchronized (NotifyHub.class) {
                if (null == instance) {
                    instance = new NotifyHub();
                }
            }
        }
        return instance;
    }

    private final ArrayList<ProgressListener> listeners = new ArrayList<>();

    public void notifyProgressDetailed(int contentId, long hostId, long currBytes, long totalBytes, long startTime, boolean is_done) {
        try {
            // Listeners are called outside the lock; an exception from one is printed and ends the
            // loop, so later listeners miss that event.
            ProgressListener[] snapshot = snapshotListeners();
            if (snapshot == null) {
                return;
            }
            for (ProgressListener listener : snapshot) {
                if (listener != null)
                    listener.onProgressDetailed(contentId, hostId, currBytes, totalBytes, startTime, is_done);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyProgress(int contentId, long hostId) {
        try {
            ProgressListener[] snapshot = snapshotListeners();
            if (snapshot == null) {
                return;
            }
            for (ProgressListener listener : snapshot) {
                if (listener != null)
                    listener.onProgress(contentId, hostId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty array, when no listener is registered.
     */
    private ProgressListener[] snapshotListeners() {
        ProgressListener[] snapshot = null;
        synchronized (listeners) {
            int count = listeners.size();
            if (count > 0) {
                snapshot = new ProgressListener[count];
                listeners.toArray(snapshot);
            }
        }
        return snapshot;
    }

    /**
     * Null is ignored; adding the same listener twice makes it receive each event twice.
     */
    public void addListener(ProgressListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes one occurrence.
     */
    public void removeListener(ProgressListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public interface ProgressListener {
        void onProgress(int content_id, long host_id);
        void onProgressDetailed(int content_id, long host_id, long curr, long total, long elapse, boolean done);
    }
}
