/*
 * Configures the confirmation dialog with the CancelEditMessage title, a cancel button with no
 * action, and a continue button that runs ConfirmEditAction.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment

import com.bilibili.bbq.core.extension.DialogBuilder

internal class EditDialogConfig(val fragment: ControlPanelFragment) : (DialogBuilder) -> Unit {

    override fun invoke(builder: DialogBuilder) {
        builder.setTitle(CancelEditMessage)
        builder.setNegativeButton("取消")
        builder.setPositiveButton("继续", ConfirmEditAction(this))
    }

}
