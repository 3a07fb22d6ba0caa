/*
 * Passes the slide guide dialog's dismissal to the given fragment only when it implements
 * GuideManager.GuideCallback; otherwise, or when null, nothing happens.
 */
package com.bilibili.bbq.main.home

import androidx.fragment.app.Fragment
import app.common.DismissListener2
import app.common.GuideManager

/**
 * dismissListener of the slide guide dialog
 */
internal class ShowGuideDismissListener(private val fragment: Fragment?) : DismissListener2 {

    override fun onDismiss() {
        if (fragment is GuideManager.GuideCallback) {
            fragment.onDismiss()
        }
    }
}
