/*
 * Holds one downloadable resource as fastjson fills it from JSON: id, name, cover, download URL,
 * color, type and rank, plus optional nested music or video data.
 */
package com.bilibili.bbq.editor.videoeditor.common.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean

@Keep
class ResourceBean {
    @JSONField(name = "id")
    var id = 0

    @JSONField(name = "name")
    var name: String? = null

    @JSONField(name = "cover")
    var cover: String? = null

    @JSONField(name = "download_url")
    var downloadUrl: String? = null

    @JSONField(name = "color")
    var color: String? = null

    @JSONField(name = "rtype")
    var rtype: Int? = 0

    /**
     * Property initializers run in order, so rank copies rtype while it is still 0 and starts at 0
     * until JSON sets it.
     */
    @JSONField(name = "rank")
    var rank: Int? = rtype

    @JSONField(name = "music")
    var music: MusicBean? = null

    @JSONField(name = "video")
    var video: BBQVideoUrlBean.VideoData? = null

    /**
     * music and video are not included in the string.
     */
    override fun toString(): String {
        return "ResourceBean(id=$id, name=$name, cover=$cover, downloadUrl=$downloadUrl, color=$color, rtype=$rtype, rank=$rank)"
    }
}
