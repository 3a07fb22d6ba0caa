package app.common

import com.bilibili.bbq.jplayer.video.SingleVideoFragment

/**
 * Drives playback of a list of video fragments: start, stop, playing query and progress updates.
 */
interface PlayerControl {
    fun updateProgress(position: Long, progress: Int, bufferedPosition: Long, duration: Long)
    fun setVideoList(videoList: Array<SingleVideoFragment>)
    fun stopPlayback()
    fun isPlaying(): Boolean
    fun startPlayback()
}
