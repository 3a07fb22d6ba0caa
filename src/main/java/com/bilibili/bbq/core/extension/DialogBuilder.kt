/*
 * Wraps BaseAlertDialog.Builder for the dialog init blocks. Each setter configures the wrapped
 * builder, and show creates and displays the dialog. All positive overloads lead to the
 * (autoDismiss, String) form. Resource ids are turned into strings with context.getString, and the
 * defaults are the platform ok label with autoDismiss true. Handlers get only the DialogInterface,
 * and the button index is dropped.
 */
package com.bilibili.bbq.core.extension

import android.content.Context
import android.content.DialogInterface
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog

class DialogBuilder(private val context: Context) {
    private val builder = BaseAlertDialog.Builder(context)

    fun show() = builder.create().show()

    /**
     * The title lambda runs right away, not when the dialog is shown.
     */
    fun setTitle(title: () -> CharSequence) {
        builder.setTitle(title())
    }

    fun setPositiveButton(text: Int = android.R.string.ok, f: (DialogInterface) -> Unit) {
        setPositiveButton(true, text, f)
    }

    fun setPositiveButton(title: String, f: (DialogInterface) -> Unit) {
        setPositiveButton(true, title, f)
    }

    fun setPositiveButton(autoDismiss: Boolean, textResource: Int, f: (DialogInterface) -> Unit) {
        val label = context.getString(textResource)
        setPositiveButton(autoDismiss, label, f)
    }

    fun setPositiveButton(autoDismiss: Boolean, title: String, f: (DialogInterface) -> Unit) {
        builder.setPositiveButton(autoDismiss, title) { dialog, _ ->
            f(dialog)
        }
    }

    /**
     * Passes autoDismiss false, so the default handler closes the dialog itself by calling
     * dismiss.
     */
    fun setNegativeButton(title: String, f: (DialogInterface) -> Unit = { it.dismiss() }) {
        setNegativeButton(false, title, f)
    }

    fun setNegativeButton(autoDismiss: Boolean, title: String, f: (DialogInterface) -> Unit) {
        builder.setNegativeButton(autoDismiss, title) { dialog, _ ->
            f(dialog)
        }
    }
}
