/*
 * Handles the dialog's continue button. It clears the fragment's edit info, rebuilds the timeline
 * from that info and stores it as the current task's video info before committing the preview.
 * After that, the fragment applies the manager's current video info, reinitialises its editors,
 * hides three views and shows the capture editor.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment

import com.bilibili.qing.R

import android.content.DialogInterface
import androidx.appcompat.widget.Toolbar
import app.common.EditTaskManager
import com.bilibili.bbq.core.extension.invisible
import com.bilibili.magicasakura.widgets.TintRelativeLayout

internal class ConfirmEditAction(private val dialogConfig: EditDialogConfig) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        val fragment = dialogConfig.fragment
        fragment.editVideoInfo?.clear()
        fragment.streamingVideo?.buildTimeline(fragment.editVideoInfo, true)
        EditTaskManager.getInstance().currentTask.videoInfo = fragment.editVideoInfo
        EditTaskManager.getInstance().commitPreview()
        fragment.applyEditInfo(EditTaskManager.getInstance().currentVideoInfo)
        fragment.initEditors()
        // findCachedView returns null when the fragment has no view, so the safe calls then skip
        // hiding.
        fragment.findCachedView(R.id.previewBottomLayout)?.invisible()
        (fragment.findCachedView(R.id.layoutProcess) as TintRelativeLayout?)?.invisible()
        (fragment.findCachedView(R.id.toolbar) as Toolbar?)?.invisible()
        fragment.showCaptureEdit()

    }

}
