/*
 * Callbacks for playback start, progress, range changes, seeking and reset.
 */
package app.common

interface PlaybackListener {
    fun onPlay()

    fun isPlaying(): Boolean

    fun onProgress(progress: Long)

    fun onRangeChanged(startTime: Long, endTime: Long)

    fun onSeek(progress: Long)

    fun onReset()
}
