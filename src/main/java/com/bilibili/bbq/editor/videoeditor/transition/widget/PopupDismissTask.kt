/*
 * Runnable that dismisses the given popup when run; a null window does nothing.
 */
package com.bilibili.bbq.editor.videoeditor.transition.widget

import android.widget.PopupWindow

internal class PopupDismissTask (private val window: PopupWindow?) : Runnable {
        override fun run() {
            window?.dismiss()
        }
    }
