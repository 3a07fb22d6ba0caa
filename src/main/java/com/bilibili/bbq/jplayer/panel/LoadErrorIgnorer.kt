/*
 * Lottie failure listener that takes each load error and discards it without logging or retrying.
 */
package com.bilibili.bbq.jplayer.panel

import com.airbnb.lottie.LottieListener

object LoadErrorIgnorer : LottieListener<Throwable> {
    override fun onResult(result: Throwable) {
        ignoreLoadError(result)
    }

    private fun ignoreLoadError(throwable: Throwable) {
        // Load failures are deliberately ignored.
    }
}
