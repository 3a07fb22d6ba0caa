/*
 * Static entry point for material downloads: startDownload registers a listener and queues a task
 * in TaskQueue, startTask submits it to the executor, and startQueued, startAll and startByUrl
 * mark tasks cancelled. A request whose id is already in use, or whose URL is already queued,
 * yields no new task and has its taskId set to -1; for a shared URL the listener is attached to
 * the existing task instead. Finished, failed and cancelled tasks are dropped through removeTask,
 * which DownloadNotifier calls after dispatch.
 */
package com.bilibili.bbq.editor.material.download;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

/**
 * 下载管理器, 对外提供下载方法.
 *
 */
public class DownloadManager {

    /**
     * 创建下载任务
     *
     * @param request 下载请求
     * @param listener 下载回调
     */
    public static void startDownload(@NotNull DownloadRequest request, DownloadListener listener) {
        if (TaskQueue.find(request.taskId) != null) {
            BLog.e("task id exists, quit");
            // A taskId of -1 left in the request tells the caller that no task was created under
            // its own id.
            request.taskId = -1;
            return;
        }

        // Tasks are only created here, not run; the caller must still call startTask with the same
        // id.
        DownloadTask task = TaskQueue.findByUrl(request.url);
        if (task == null) {  // 没有找到相同下载地址的任务
            addListener(request.taskId, listener);

            DownloadTaskInfo info = new DownloadTaskInfo(request);
            task = new DownloadTask(info);
            TaskQueue.add(task);

        } else {    // 已存在相同下载地址的任务
            BLog.w("url exists");

            // 注册回调接口到已有的任务 id, request 的 taskId 置为 -1
            addListener(task.getInfo().getTaskId(), listener);
            request.taskId = -1;
        }
    }

    public static void startTask(long taskId) {
        DownloadTask task = TaskQueue.find(taskId);
        if (task == null) {
            BLog.e("BiliEditorDownloader", "startTask failed, task is null, taskId is " + taskId);
            return;
        }
        DownloadExecutor.getInstance().submit(task);
    }

    /**
     * Every foreground task goes through cancelTask, and background tasks do too when contains is
     * true.
     */
    public static void startQueued(boolean contains) {
        List<DownloadTask> taskList = TaskQueue.listTasks(contains);
        for (DownloadTask task : taskList) {
            cancelTask(task);
        }
    }

    public static void startAll() {
        startQueued(false);
    }

    public static void startByUrl(String url) {
        DownloadTask task = TaskQueue.findByUrl(url);
        cancelTask(task);
    }

    private static void cancelTask(DownloadTask task) {
        if (task != null) {
            task.getInfo().setCancelled(true);
            // A task in state 3 is inside its transfer loop, which checks the cancelled flag
            // itself and reports the cancellation once it stops; any other state is marked 7 here
            // and reported at once, and that report removes the task.
            if (task.getInfo().getState() != 3) {    // 已经在下载过程中的任务, 传给下载线程处理
                task.getInfo().setState(7);    // 7: 已取消
                DownloadNotifier.getInstance().notifyListeners(task.getInfo().getTaskId());
            }
        }
    }

    // 移除任务及其所有监听
    static void removeTask(long taskId) {
        removeTask(TaskQueue.find(taskId));
    }

    /**
     * Order: drop the task from the pool queue if it is still waiting, then from TaskQueue, then
     * clear its listeners.
     */
    private static void removeTask(DownloadTask task) {
        if (task != null) {
            DownloadExecutor.getInstance().remove(task);
            TaskQueue.remove(task.getInfo().getTaskId());
            DownloadNotifier.getInstance().clearListeners(task.getInfo().getTaskId());
        }
    }

    public static void addListener(long taskId, DownloadListener listener) {
        DownloadNotifier.getInstance().register(taskId, listener);
    }
}
