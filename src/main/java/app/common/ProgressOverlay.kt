package app.common

import android.view.View
import com.bilibili.bbq.jplayer.widget.player.HintProgressBar

/**
 * Exposes an optional progress bar and overlay view, and toggles the overlay's visibility.
 */
interface ProgressOverlay {
    fun getProgressBar(): HintProgressBar?
    fun getOverlayView(): View?
    fun setOverlayVisible(isVisible: Boolean)
}
