package app.common

import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo

/**
 * 音乐播放控制
 */
interface MusicTrackController {

    /**
     * 音乐区域播放
     */
    fun onMusicPlay()

    /**
     * 音乐区域暂停
     */
    fun onMusicPause()

    /**
     * 获取音乐播放的进度
     */
    fun getMusicPosition(): Long?

    /**
     * 绑定音乐数据
     */
    fun bindMusicInfo(videoInfo: EditVideoInfo?, musicInfo: EditorMusicInfo?)

    /**
     * 音量改变
     */
    fun onVolumeChanged(volume: Float)

    /**
     * 音量范围
     */
    fun setVolumeRange(min: Float, max: Float)

    /**
     * 区域改变
     */
    fun onPositionChanged(startTime: Float, endTime: Float)

    /**
     * 设置播放的进度
     */
    fun seekTo(timeStart: Long)

}
