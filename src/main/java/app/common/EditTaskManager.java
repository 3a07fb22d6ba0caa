/*
 * Process-wide singleton that tracks the current edit task and the last confirmed one. A new task
 * picks up a clone of the confirmed task's video info through replaceTask. Confirming marks the
 * current task as previous. resetPreview discards the current task and commitPreview confirms it,
 * and both then start a fresh "task_preview" task from the confirmed data.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;

public class EditTaskManager {

    private static volatile EditTaskManager instance;
    /**
     * Lazy creation happens under the class lock, so concurrent first calls share one instance.
     */
    public synchronized static EditTaskManager getInstance(){
        if(instance == null){
            instance = new EditTaskManager();
        }
        return instance;
    }

    private EditTaskManager() {
    }

    private EditTask previousTask;
    private EditTask currentTask;

    public EditTask getCurrentTask() {
        return currentTask;
    }

    /**
     * The copy happens only when a confirmed task with non-null video info exists. Otherwise the
     * new task keeps whatever video info it already had.
     */
    public void replaceTask(EditTask editTask) {
        if (previousTask != null && previousTask.getVideoInfo() != null) {
            editTask.copyFrom(previousTask);
        }
        this.currentTask = editTask;
    }

    /**
     * cancel
     */
    public synchronized void cancelCurrent() {
        // Precondition: a current task must exist, otherwise this throws. resetPreview checks for
        // one before calling.
        currentTask.logCancel();
        currentTask = null;
    }

    public synchronized void resetPreview() {
        if (currentTask != null) {
            cancelCurrent();
        }
        replaceTask(new EditTask("task_preview"));
    }


    /**
     * confirm 操作
     */
    public synchronized void confirmCurrent() {
        if (currentTask != null) {
            currentTask.logConfirm();
            // previous and current now refer to the same object. Changes made to current before
            // the next replaceTask are also visible through getPreviousVideoInfo.
            previousTask = currentTask;
        }
    }

    public synchronized void commitPreview() {
        confirmCurrent();
        // The fresh task receives a clone of the task that was just confirmed, so the next edits
        // start from the committed state.
        replaceTask(new EditTask("task_preview"));
    }


    public EditVideoInfo getCurrentVideoInfo() {
        if (currentTask == null) {
            return null;
        }
        return this.currentTask.getVideoInfo();
    }

    public EditVideoInfo getPreviousVideoInfo() {
        return previousTask != null ? previousTask.getVideoInfo() : null;
    }

    /**
     * After this call replaceTask copies nothing until some task is confirmed again.
     */
    public void clearTasks() {
        previousTask = null;
        currentTask = null;
    }
}
