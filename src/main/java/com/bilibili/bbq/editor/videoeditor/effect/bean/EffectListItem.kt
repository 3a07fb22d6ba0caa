/*
 * Stores one serializable effect entry: its EffectInfo, preview item, priority, download URL,
 * download and file status, and effect type. copy() makes a new item whose effectInfo and
 * previewItem come from their own copy() calls, while the remaining fields are assigned directly.
 */
package com.bilibili.bbq.editor.videoeditor.effect.bean

import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem
import com.bilibili.bbq.editor.videoeditor.filter.bean.EffectInfo
import java.io.Serializable

class EffectListItem: Serializable {

    var effectInfo: EffectInfo? = EffectInfo()

    private val INIT_VERSION = "1.0.0"

    //滤镜的预览信息
    var previewItem: PreviewItem? = null

    // 优先级
    var priority: Int? = 0

    var effectrUrl: String? = null
    /**
     * Both status fields start at -1 until something assigns them.
     */
    var downLoadStatus = -1

    var effectFileStatus = -1

    var effectType = 1

    companion object

    fun copy(): EffectListItem {
        val item = EffectListItem()
        item.effectInfo = effectInfo?.copy()
        item.previewItem = previewItem?.copy()
        item.priority = priority
        item.effectrUrl = effectrUrl
        item.downLoadStatus = downLoadStatus
        item.effectFileStatus = effectFileStatus
        item.effectType = effectType
        return item
    }
}
