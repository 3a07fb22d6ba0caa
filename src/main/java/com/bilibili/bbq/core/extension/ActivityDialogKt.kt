/*
 * Builds a dialog on this activity from the init block, then shows it at once.
 */
package com.bilibili.bbq.core.extension

import android.app.Activity

fun Activity.dialog(init: DialogBuilder.() -> Unit) {
    val builder = DialogBuilder(this)
    builder.init()
    builder.show()
}
