/*
 * Calls activity.playCropRange() from onAdded, the only override.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.bbq.editor.utils.EmptyCallback

class ReloadCallback(private val activity: MediaClipActivity) : EmptyCallback() {
    override fun onAdded(data: Any?) {
        // Guards against playing into a closing activity.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.playCropRange()
        }
    }
}
