/*
 * Wraps the activity's hideSpeedPanel call as a no-argument function value, identical to
 * SpeedViewHider3.
 */
package com.bilibili.bbq.editor.clip

internal class SpeedViewHider2(private val activity: MediaClipActivity) : () -> Unit {
    override operator fun invoke() = hideSpeedView()

    private fun hideSpeedView() {
        activity.hideSpeedPanel()
    }
}
