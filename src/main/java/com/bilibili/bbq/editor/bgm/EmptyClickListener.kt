/*
 * Shared click listener that does nothing when its view is clicked.
 */
package com.bilibili.bbq.editor.bgm

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
