/*
 * Shows a dialog through the host activity, and throws if the fragment has no activity.
 */
package com.bilibili.bbq.core.extension

import androidx.fragment.app.Fragment

fun Fragment.dialog(init: DialogBuilder.() -> Unit) {
    activity!!.dialog(init)
}
