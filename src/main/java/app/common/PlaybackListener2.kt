package app.common

/**
 * Receives player state changes: position with a state code, loading, buffering, control
 * visibility, lock and orientation.
 */
interface PlaybackListener2 {
    fun onPositionChanged(position: Long, state: Int)
    fun onLoadingChanged(isLoading: Boolean)
    fun onBufferingChanged(isBuffering: Boolean)
    fun onControlsVisibilityChanged(isVisible: Boolean)
    fun onLockChanged(isLocked: Boolean)
    fun onOrientationChanged(degree: Int)
}
