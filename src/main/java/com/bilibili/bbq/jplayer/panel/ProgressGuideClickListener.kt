/*
 * Click listener that accepts taps on the progress guide and does nothing with them.
 */
package com.bilibili.bbq.jplayer.panel

import android.view.View

object ProgressGuideClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Intentionally does nothing.
    }
}
