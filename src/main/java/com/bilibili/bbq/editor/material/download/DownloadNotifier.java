/*
 * Keeps listeners per task id and delivers task state changes to them on the Android main thread.
 * notifyListeners takes the listener list under the lock, then posts a dispatch that reads the
 * task's DownloadTaskInfo and calls the matching callback on each listener. Terminal outcomes
 * (success, error, cancelled, or the cancelled flag) also remove the task through
 * DownloadManager.removeTask, which clears its listeners.
 */
package com.bilibili.bbq.editor.material.download;

import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 下载通知器
 *
 */
public class DownloadNotifier {
    private static DownloadNotifier instance = new DownloadNotifier();

    public static DownloadNotifier getInstance() {
        return instance;
    }

    private DownloadNotifier() {

    }

    /**
     * register, clearListeners and the lookup in notifyListeners all lock on this object around
     * the map; the lists are copy-on-write, so dispatch can iterate one while another thread adds
     * to it.
     */
    private ArrayMap<Long, CopyOnWriteArrayList<DownloadListener>> listeners = new ArrayMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Adding the same listener twice for one id is ignored, so it is called once per event.
     */
    public synchronized void register(long taskId, DownloadListener listener) {
        CopyOnWriteArrayList<DownloadListener> list = listeners.get(taskId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            list.add(listener);
        } else {
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        listeners.put(taskId, list);
    }

    /**
     * The emptied list stays mapped under the id; only its listeners are dropped.
     */
    public synchronized void clearListeners(long taskId) {
        CopyOnWriteArrayList<DownloadListener> list = listeners.get(taskId);
        if (list == null) {
            return;
        }
        list.clear();
    }

    /**
     * Nothing is posted when the id has no listener list or the task is no longer in TaskQueue,
     * for example after removeTask.
     */
    public void notifyListeners(final long taskId) {
        final CopyOnWriteArrayList<DownloadListener> list;
        synchronized (this) {
            list = listeners.get(taskId);
        }
        if (list == null) {
            return;
        }
        final DownloadTask task = TaskQueue.find(taskId);
        if (task == null) {
            return;
        }
        // The state is read when the posted runnable runs, not now, so several quick notifies may
        // all report the latest state.
        mainHandler.post(() -> postDispatch(list, task));
    }

    private void postDispatch(CopyOnWriteArrayList<DownloadListener> list, DownloadTask task) {
        dispatch(list, task);
    }

    private void dispatch(@NotNull CopyOnWriteArrayList<DownloadListener> list, @NotNull DownloadTask task) {
        DownloadTaskInfo info = task.getInfo();
        // The cancelled flag takes priority over any state, so a task cancelled mid-transfer is
        // reported through onCancel.
        if (info.isCancelled()) {
            for (DownloadListener listener : list) {
                listener.onCancel(info.getTaskId());
            }
            DownloadManager.removeTask(info.getTaskId());
            return;
        }

        switch (info.getState()) {
            case 1:    // 开始下载
                for (DownloadListener listener : list) {
                    listener.onStart(info.getTaskId());
                }
                break;
            case 3:    // 下载中
                for (DownloadListener listener : list) {
                    // With a total size of 0 no progress is sent, which keeps the percentage below
                    // from dividing by zero.
                    if (info.getTotalSize() == 0) {
                        break;
                    }
                    // Example: 250 of 1000 bytes loaded gives 250*100/1000 = 25; the multiply
                    // happens in long before the int cast.
                    listener.onProgress(info.getTaskId(), info.getSpeed(), info.getTotalSize(),
                            info.getLoadedSize(), (int) (info.getLoadedSize() * 100 / info.getTotalSize()));
                }
                break;
            case 2:    // 暂停
                for (DownloadListener listener : list) {
                    listener.onPause(info.getTaskId());
                }
                break;
            case 4:
                for (DownloadListener listener : list) {
                    listener.onLoad(info.getTaskId(), info.getTotalSize(), info.getLoadedSize());
                }
                break;
            case 5:
                // 下载完成
                for (DownloadListener listener : list) {
                    listener.onSuccess(info.getTaskId(), info.getFilePath(), info.getFileName());
                }
                DownloadManager.removeTask(info.getTaskId());
                break;
            // States 0 and 6 and any other unlisted code land here and are reported as errors;
            // placing default ahead of case 7 does not change matching, since the switch picks
            // case 7 by value.
            default:    // 出错及其他状态
                for (DownloadListener listener : list) {
                    listener.onError(info.getTaskId(), info.getHintMsg(), info.getTotalSize(), info.getLoadedSize());
                }
                DownloadManager.removeTask(info.getTaskId());
                break;
            case 7:    // 已取消
                for (DownloadListener listener : list) {
                    listener.onCancel(info.getTaskId());
                }
                DownloadManager.removeTask(info.getTaskId());
                break;
        }
    }
}
