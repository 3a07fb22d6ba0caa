/*
 * Wraps the activity's hideSpeedPanel call as a no-argument function value, identical to
 * SpeedViewHider2.
 */
package com.bilibili.bbq.editor.clip

internal class SpeedViewHider3(private val activity: MediaClipActivity) : () -> Unit {
    override operator fun invoke() = hideSpeedView()

    private fun hideSpeedView() {
        activity.hideSpeedPanel()
    }
}
