package com.bilibili.bbq.editor.material.download;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

/**
 * Static registry of known download tasks keyed by task id, split into foreground and background
 * maps by the request's isBackground flag. DownloadManager adds tasks, looks them up by id or URL,
 * lists them and removes them; an id is in at most one map because add refuses ids found in
 * either.
 */
class TaskQueue {

    private static LongSparseArray<DownloadTask> foregroundTasks = new LongSparseArray<>();    // 记住前台任务队列
    private static LongSparseArray<DownloadTask> backgroundTasks = new LongSparseArray<>();     // 后台任务队列

    // 添加任务
    static void add(DownloadTask task) {
        long taskId = task.getInfo().getTaskId();

        // A duplicate id is only logged; the existing task stays.
        if (foregroundTasks.indexOfKey(taskId) >= 0 || backgroundTasks.indexOfKey(taskId) >= 0) {
            BLog.e("TaskQueue", "add task failed , taskId existed");
            return;
        }
        if (task.getInfo().isBackground()) {
            BLog.d("add background task to queue");
            backgroundTasks.put(taskId, task);
        } else {
            BLog.d("add foreground task to queue");
            foregroundTasks.put(taskId, task);
        }
    }

    // 移除指定任务
    static void remove(long taskId) {
        // An id in neither map falls through to the background delete, which does nothing for a
        // missing key.
        if (foregroundTasks.indexOfKey(taskId) >= 0) {
            foregroundTasks.delete(taskId);
            BLog.d("remove foreground task from queue");
        } else {
            backgroundTasks.delete(taskId);
            BLog.d("remove background task from queue");
        }
    }

    /**
     * Foreground is searched first; the result is null when the id is in neither map.
     */
    static DownloadTask find(long taskId) {    // 通过 taskId 获取对应的下载任务
        DownloadTask task = foregroundTasks.get(taskId);
        return task != null ? task : backgroundTasks.get(taskId);
    }

    /**
     * Returns the first task with an equal URL, foreground before background, each in ascending id
     * order; null when none match.
     */
    static DownloadTask findByUrl(String url) { // 通过 url 查找下载任务
        for (int i = 0; i < foregroundTasks.size(); i++) {
            DownloadTask task = foregroundTasks.valueAt(i);
            if (task != null && task.getInfo() != null && task.getInfo().getUrl() != null && task.getInfo().getUrl().equals(url)) {
                return task;
            }
        }

        for (int i = 0; i < backgroundTasks.size(); i++) {
            DownloadTask task = backgroundTasks.valueAt(i);
            if (task.getInfo().getUrl().equals(url)) {
                return task;
            }
        }

        return null;
    }

    @NotNull
    static ArrayList<DownloadTask> listTasks(boolean withBackground) { // 获取下载任务，withBackground 表示是否包含后台任务
        // A new list on each call, so callers can iterate it while tasks are removed from the
        // maps.
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < foregroundTasks.size(); i++) {
            tasks.add(foregroundTasks.valueAt(i));
        }
        if (withBackground) {
            for (int i = 0; i < backgroundTasks.size(); i++) {
                tasks.add(backgroundTasks.valueAt(i));
            }
        }
        return tasks;
    }
}
