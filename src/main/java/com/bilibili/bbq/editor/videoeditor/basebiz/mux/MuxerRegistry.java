/*
 * Fans mux events out to a list of MuxListener objects, and is itself a MuxListener so
 * MuxController can report through it as one listener. Each event is posted to a main-looper
 * Handler and delivered to the listeners in the list when the post runs, so listeners get events
 * on the main thread in the order they were reported.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.mux;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.android.log.BLog;

public class MuxerRegistry implements MuxListener {

    /**
     * Copy-on-write so listeners can register or unregister during a dispatch loop without
     * breaking the iteration.
     */
    List<MuxListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Package-private because MuxController also posts its delayed start through it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Removing first keeps a listener from being listed twice, so it gets each event once.
     */
    public final void register(MuxListener listener) {
        unregister(listener);
        addListener(listener);
    }

    private final boolean addListener(MuxListener muxerListener) {
        BLog.e("MuxerRegistry", "registMuxerListener-Thread.name=" + Thread.currentThread().getName());
        // A null listener is ignored and false is returned.
        if (muxerListener == null) {
            return false;
        }
        return listeners.add(muxerListener);
    }

    public final boolean unregister(MuxListener muxerListener) {
        BLog.e("MuxerRegistry", "unRegistMuxerListener-Thread.name=" + Thread.currentThread().getName());
        if (muxerListener == null) {
            return false;
        }
        return listeners.remove(muxerListener);
    }

    @Override
    public void onStart() {
        handler.post(this::dispatchStart);
    }

    private void dispatchStart() {
        for (MuxListener muxerListener : listeners) {
            muxerListener.onStart();
        }
    }

    @Override
    public void onProgress(int progress) {
        handler.post(() -> dispatchProgress(progress));
    }

    private void dispatchProgress(int progress) {
        for (MuxListener muxerListener : listeners) {
            muxerListener.onProgress(progress);
        }
    }


    @Override
    public void onFinish(String path, MuxInfo muxInfo) {
        // The ids logged here are those present at report time; the listeners that get the event
        // are those present when the post runs.
        BLog.e("MuxerRegistry", "Thead name:" + Thread.currentThread().getName() + ",muxerListenerList=" + listeners.size());
        for (MuxListener iMuxerListener : listeners) {
            BLog.e("MuxerRegistry", "iMuxerListener.name=" + iMuxerListener.getTaskId());
        }
        handler.post(()->dispatchSuccess(path,muxInfo));
    }

    private void dispatchSuccess(String path, MuxInfo muxInfo) {
        for (MuxListener muxerListener : listeners) {
            muxerListener.onFinish(path, muxInfo);
        }
    }

    @Override
    public void onError(String error) {
        handler.post(() -> dispatchFail(error));
    }

    private void dispatchFail(String error) {
        for (MuxListener muxerListener : listeners) {
            muxerListener.onError(error);
        }
    }


    /**
     * Events already posted but not yet delivered then reach no listener, since dispatch reads the
     * list when it runs.
     */
    public void clear() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public String getTaskId() {
        return "MuxerRegistry";
    }


}
