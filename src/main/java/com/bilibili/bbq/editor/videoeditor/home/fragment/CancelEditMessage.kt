/*
 * Supplies the fixed Chinese prompt that EditDialogConfig uses as its dialog title.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment

internal object CancelEditMessage : () -> String {

    override fun invoke(): String {
        return "使用剪辑会清除所有效果，是否继续"
    }

}
