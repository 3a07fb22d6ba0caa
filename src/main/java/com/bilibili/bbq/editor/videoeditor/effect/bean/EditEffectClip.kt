/*
 * Represents an effect clip on the editing timeline by extending EditClip with an effect type, its
 * list item, child clips, a second linked clip, and origin and copy trim times. Sorting orders
 * clips by speed-adjusted trim-in time and breaks ties by clipId. copy() builds a new clip by
 * setting each inherited timing value and these fields one by one.
 */
package com.bilibili.bbq.editor.videoeditor.effect.bean

import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditClip
import com.bilibili.bbq.editor.videoeditor.filter.bean.EffectInfo
import java.io.Serializable

class EditEffectClip: EditClip(), Serializable, Cloneable, Comparable<Any> {
    /**
     * other is cast to EditEffectClip, so comparing against any other type throws
     * ClassCastException.
     */
    override fun compareTo(other: Any): Int {
        return compareSpeedTime(other as EditEffectClip)
    }

    var effectType = 0
    var effectListItem: EffectListItem? = null
    var childClips: java.util.ArrayList<EditEffectClip>? = null
    var appendBClipId: String? = null            // 转场特效的视频B的关联id
    var appendBClipVideoPath: String? = null
    var clipOriginTimeTrimIn: Long = 0
    var clipOriginTimeTrimOut: Long = 0
    var clipCopyTimeTrimIn: Long = 0
    var clipCopyTimeTrimOut: Long = 0
    private val TAG = "EditEffectClip"
    private val DEFAULT_DURATION_MIN = (1000 * 1000).toLong()
    var color: String? = EffectInfo.getDefaultColor()

    /**
     * Uses speedTimeTrimIn first and compares clipId only when both trim-ins are equal. For
     * example, trim-ins of 500 and 500 with clipIds 3 and 7 return -1, and trim-ins of 800 and 500
     * return 1 whatever the ids.
     */
    fun compareSpeedTime(clip: EditEffectClip): Int {
        val leftTime: Long
        val rightTime: Long
        if (this.speedTimeTrimIn != clip.speedTimeTrimIn) {
            leftTime = this.speedTimeTrimIn
            rightTime = clip.speedTimeTrimIn
        } else {
            leftTime = this.clipId
            rightTime = clip.clipId
        }
        return if (leftTime < rightTime){
            -1
        } else if(leftTime == rightTime) {
            0
        } else {
            1
        }
    }

    /**
     * effectListItem gets its own copy, but childClips is assigned by reference, so the copy and
     * the source share the same list object.
     */
    fun copy(): EditEffectClip {
        val clip = EditEffectClip()
        clip.setStandTimeEnd(standTimeEnd)
        clip.setStandTimeStart(standTimeStart)
        clip.setStandTimeTrimIn(standTimeTrimIn)
        clip.setStandTimeTrimOut(standTimeTrimOut)
        clip.setSpeedTimeTrimIn(speedTimeTrimIn)
        clip.setSpeedTimeTrimOut(speedTimeTrimOut)
        clip.setClipSpeedTimeTrimIn(clipSpeedTimeTrimIn)
        clip.setClipStandTimeTrimIn(clipStandTimeTrimIn)
        clip.setDuration(duration)
        clip.setClipId(clipId)
        clip.setPlayRate(playRate)
        clip.effectType = effectType
        clip.isPreset = isPreset
        clip.appendBClipId = appendBClipId
        clip.effectListItem = effectListItem?.copy()
        clip.appendBClipId = appendBClipId
        clip.childClips = childClips
        clip.color = color
        clip.clipOriginTimeTrimIn = clipOriginTimeTrimIn
        clip.clipOriginTimeTrimOut = clipOriginTimeTrimOut
        clip.clipCopyTimeTrimIn = clipCopyTimeTrimIn
        clip.clipCopyTimeTrimOut = clipCopyTimeTrimOut
        clip.appendBClipId = appendBClipId
        return clip
    }
}
