/*
 * Holds one edit session's EditVideoInfo and logs the task's start, cancel and confirm events,
 * each with a timestamp. The constructors record the creation time, set the name and log the
 * start. copyFrom lets a new task take over a deep copy of another task's video data.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;

import tv.danmaku.android.log.BLog;

/**
 * "剪" 模块的任务
 */
public class EditTask {
    /**
     * Marked transient, so Java serialization skips it. createTime is not transient and is kept.
     */
    private transient long startTime;
    private long createTime;
    protected transient String name;

    public EditTask() {
        startTime = System.currentTimeMillis();
        createTime = startTime;
        name = "TaskEdit";
        logStart();
    }

    public EditTask(String name) {
        startTime = System.currentTimeMillis();
        createTime = startTime;
        this.name = name;
        logStart();
    }

    public void logStart() {
        BLog.e("TaskEdit", "start " + name + " at: " + System.currentTimeMillis());
    }

    public void logCancel() {
        BLog.e("TaskEdit", "cancel " + name + " at: " + System.currentTimeMillis());
    }

    public void logConfirm() {
        BLog.e("TaskEdit", "confirm" + name + " at:" + System.currentTimeMillis());
    }

    /**
     * 数据同步
     */
    public void copyFrom(EditTask task) {
        // Requires the source task to hold a non-null video info, otherwise this throws. The clone
        // keeps later edits on this task from reaching the source task's data.
        this.videoInfo = task.getVideoInfo().clone();
    }


    private EditVideoInfo videoInfo;

    public void setVideoInfo(EditVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public EditVideoInfo getVideoInfo() {
        return this.videoInfo;
    }


}
