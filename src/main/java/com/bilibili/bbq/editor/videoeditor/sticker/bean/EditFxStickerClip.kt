/*
 * Holds the placement state of one fx sticker on the timeline: which sticker it shows, its type,
 * rotation, scale, translation and z value, plus the timing fields it inherits from EditClip.
 * copy() builds a new clip field by field, and compareTo orders clips by speedTimeTrimIn and then
 * by clipId.
 */
package com.bilibili.bbq.editor.videoeditor.sticker.bean

import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditClip
import com.bilibili.bbq.editor.videoeditor.editdata.PointF

import java.io.Serializable

/**
 * 代表fx steicker的一个clip
 * 实现了 Comparable 接口
 */
class EditFxStickerClip : EditClip(), Serializable, Comparable<EditFxStickerClip> {
    /**
     * Passed to checkTime in copy().
     */
    private val TAG = "EditFxStickerClip"

    /**
     * sticker type
     */
    var mStickerType = 1
    /**
     * fx 特效
     */
    var mEditFxSticker: EditFxSticker? = EditFxSticker()
    /**
     * 旋转
     */
    var mRotationZ: Float = 0.toFloat()
    /**
     * 缩放因子
     */
    var mScaleFactor: Float = 1F
    /**
     * 缩放因子的副本
     */
    var mScaleFactorClone: Float = 1F
    /**
     * 平移
     */
    var mTranslationPointF: PointF? = PointF(0f, 0f)
    var mAppendBClipId: String? = null
    var mAppendBClipVideoPath: String? = null
    var zValue: Float? = 0F

    /**
     * 设置平移
     */
    fun setTranslation(x: Float, y: Float) {
        // If mTranslationPointF is null, both assignments are skipped silently.
        mTranslationPointF?.x = x
        mTranslationPointF?.y = y
    }

    /**
     * The copy shares the same mEditFxSticker object but gets its own translation PointF, so
     * moving the copy leaves the source unchanged. clipId is not assigned here. A null
     * mTranslationPointF makes the !! below throw.
     */
    fun copy(): EditFxStickerClip {
        val clip = EditFxStickerClip()
        clip.mEditFxSticker = mEditFxSticker
        clip.mStickerType = mStickerType

        clip.mAppendBClipId = mAppendBClipId
        clip.mAppendBClipVideoPath = mAppendBClipVideoPath

        clip.speedTimeTrimIn = speedTimeTrimIn
        clip.speedTimeTrimOut = speedTimeTrimOut

        clip.standTimeTrimIn = standTimeTrimIn
        clip.standTimeTrimOut = standTimeTrimOut

        clip.clipStandTimeTrimIn = clipStandTimeTrimIn
        clip.clipSpeedTimeTrimIn = clipSpeedTimeTrimIn
        clip.duration = duration

        clip.mScaleFactor = mScaleFactor
        clip.mScaleFactorClone = mScaleFactorClone

        clip.mRotationZ = mRotationZ
        clip.playRate = playRate
        clip.isPreset = isPreset

        clip.zValue = zValue
        clip.mTranslationPointF = PointF(mTranslationPointF!!.x, mTranslationPointF!!.y)
        checkTime(TAG)
        return clip
    }

    /**
     * Shares the item's editFxSticker object rather than building a new one, and takes its
     * sticker type.
     */
    constructor(editStickerItem: EditStickerItem) : this() {
        mEditFxSticker = editStickerItem.editFxSticker
        mStickerType = editStickerItem.stickerType
    }

    override fun compareTo(clip: EditFxStickerClip): Int {
        // The earlier speedTimeTrimIn sorts first. Only when those are equal does clipId decide.
        // For example, trim-ins of 2000 and 500 give 1500, which is positive, so this clip sorts
        // after the other.
        return (if (this.speedTimeTrimIn != clip.speedTimeTrimIn) this.speedTimeTrimIn - clip.speedTimeTrimIn else this.clipId - clip.clipId).toInt()
    }

    companion object {
        private const val DEFAULT_DURATION_MIN = 1000000L
    }
}
