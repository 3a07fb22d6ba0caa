/*
 * Opens the video editor with a fresh task list. The edit data is converted and put on a
 * "task_prepare" task, which replaces whatever EditTaskManager held before the editor is routed
 * to.
 */
package app.common

import android.content.Context
import com.bilibili.bbq.editor.bean.EditData
import com.bilibili.lib.router.Router

class VideoEditorLauncher {

    companion object {

        @JvmOverloads
        fun openEditor(context: Context, videoInfo: EditData?, fromClipPage: Boolean = false) {
            val editVideoInfo = EditDataConverter2.convertToVideoInfo(videoInfo)
            val firstTask = EditTask("task_prepare")
            firstTask.setVideoInfo(editVideoInfo)
            EditTaskManager.getInstance().clearTasks()
            EditTaskManager.getInstance().replaceTask(firstTask)
            Router.getGlobal().with(context)
                    .withBoolean("fromClipPage",fromClipPage)
                    .open("activity://editor/video-editor/")
        }
    }
}
