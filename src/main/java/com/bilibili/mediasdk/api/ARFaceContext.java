/*
 * Relays face-item loading events and object-tracking changes to callbacks that the client sets
 * through the two setters. The public default callbacks are the entry points.
 * defaultItemLoadingCallback forwards each loading event unchanged. defaultObjectTrackingCallback
 * passes tracking reports through updateTrackingStatus, which keeps the last state per tracking
 * type and forwards only a first report or a change. Both setters and every forward take the same
 * lock, so a callback reference is never swapped while it is being invoked.
 */
package com.bilibili.mediasdk.api;

import android.util.SparseArray;

public class ARFaceContext {
    public final static int ERRORCODE_PARAMETER_EXCEPTION = 0;
    public final static int ERRORCODE_BAIDU_ITEM_NOSUCCESS = 1;
    public final static int ERRORCODE_ST_HANDLE_NULL = 2;
    /**
     * Setters and forwards both hold this lock. A forward runs the client callback while holding
     * it, so a setter on another thread waits until that callback returns.
     */
    private final Object lock = new Object();

    private ARFaceContext.ARFaceItemLoadingCallback itemLoadingCallback;
    private ARFaceContext.ARFaceObjectTrackingCallback objectTrackingCallback;

    // key = trackingType , value = originalStatus
    private SparseArray<Boolean> trackingStatus = new SparseArray<>();

    public ARFaceContext.ARFaceItemLoadingCallback defaultItemLoadingCallback = new ARFaceContext.ARFaceItemLoadingCallback() {
        @Override
        public void notifyFaceItemLoadingBegin(String itemID) {
            synchronized (lock) {
                if (itemLoadingCallback != null) {
                    itemLoadingCallback.notifyFaceItemLoadingBegin(itemID);
                }
            }
        }

        @Override
        public void notifyFaceItemLoadingFinish(String itemID) {
            synchronized (lock) {
                if (itemLoadingCallback != null) {
                    itemLoadingCallback.notifyFaceItemLoadingFinish(itemID);
                }
            }
        }

        @Override
        public void notifyFaceItemLoadingFailed(String itemID, int errorcode) {
            synchronized (lock) {
                if (itemLoadingCallback != null) {
                    itemLoadingCallback.notifyFaceItemLoadingFailed(itemID, errorcode);
                }
            }
        }
    };

    public ARFaceContext.ARFaceObjectTrackingCallback defaultObjectTrackingCallback = new ARFaceContext.ARFaceObjectTrackingCallback() {
        @Override
        public void notifyObjTrackingChanged(boolean isFinded, ObjTrackingType trackingType) {
            // Because reports go through updateTrackingStatus, repeated identical reports for a
            // type reach objectTrackingCallback only once.
            updateTrackingStatus(isFinded, trackingType);
        }
    };

    public interface ARFaceItemLoadingCallback {
        public void notifyFaceItemLoadingBegin(String itemID);

        public void notifyFaceItemLoadingFinish(String itemID);

        public void notifyFaceItemLoadingFailed(String itemID, int errorcode);
    }

    public interface ARFaceObjectTrackingCallback {
        public void notifyObjTrackingChanged(boolean isFinded, ObjTrackingType trackingType);
    }

    public void setARFaceItemLoadingCallback(ARFaceContext.ARFaceItemLoadingCallback callback) {
        synchronized (lock) {
            itemLoadingCallback = callback;
        }
    }

    public void setARFaceObjectTrackingCallback(ARFaceContext.ARFaceObjectTrackingCallback callback) {
        synchronized (lock) {
            objectTrackingCallback = callback;
        }
    }

    public enum ObjTrackingType {
        Animal,
        Face,
    }

    /**
     * Status is keyed by the enum ordinal. Example for Face: reports false, false, true produce
     * notifications false and true; the second false matches the stored value and is dropped. With
     * no callback set, the status is still recorded, so a callback set later hears only later
     * changes.
     */
    public void updateTrackingStatus(boolean isFinded, ObjTrackingType trackingType) {
        Boolean status = trackingStatus.get(trackingType.ordinal());
        if (status == null) {
            synchronized (lock) {
                if (objectTrackingCallback != null) {
                    objectTrackingCallback.notifyObjTrackingChanged(isFinded, trackingType);
                }
            }
        } else if (status != isFinded) {
            synchronized (lock) {
                if (objectTrackingCallback != null) {
                    objectTrackingCallback.notifyObjTrackingChanged(isFinded, trackingType);
                }
            }
        }

        // SparseArray.append replaces the value when the key is already present, so this stores
        // the latest state whether or not a notification went out.
        trackingStatus.append(trackingType.ordinal(), isFinded);
    }
}
