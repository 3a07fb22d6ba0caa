/*
 * Supplies the fixed text that DiscardDialogSetup passes to setTitle.
 */
package com.bilibili.bbq.editor.clip

internal object DiscardMessageProvider : () -> String {
    override operator fun invoke() = getDiscardMessage()

    private fun getDiscardMessage() = "是否放弃本次编辑"
}
