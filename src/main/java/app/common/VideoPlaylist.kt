package app.common

import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.video.SingleVideoFragment

/**
 * Gives access to a video list: a fragment by key, page data by position, the current fragment and
 * page index.
 */
interface VideoPlaylist {
    fun getVideoByKey(key: String): SingleVideoFragment?
    fun getPageBean(position: Int): BBQPageBean?
    val currentVideo: SingleVideoFragment?
    fun getCurrentPageIndex(): Int
}
