/*
 * Configures a dialog builder: its title comes from DiscardMessageProvider and its positive button
 * finishes MediaClipActivity, then records BackClickTracker's event.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.core.extension.DialogBuilder
import com.bilibili.bbq.core.extension.track

internal class DiscardDialogSetup(private val activity: MediaClipActivity) : (DialogBuilder) -> Unit {
    override operator fun invoke(receiver: DialogBuilder) = receiver.setupDiscardDialog()

    private fun DialogBuilder.setupDiscardDialog() {
        setTitle(DiscardMessageProvider)
        // Only a positive action is configured here.
        setPositiveButton {
            activity.finish()
            track(BackClickTracker)
        }
    }
}
