/*
 * Extends the clip timing with a sticker's visual state: the effect and customize sticker objects,
 * a sticker type, rotation, scale, z value and a translation point. clone builds a new clip that
 * shares the two sticker objects by reference but copies the timing fields and gives the
 * translation its own PointF; copy goes through clone and then adds the scale copy, preset flag
 * and z value. compareTo orders clips by speed trim-in and falls back to the creation-time clip
 * id, so sorted lists follow start time.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.sticker;

import androidx.annotation.Keep;

import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.customize.EditCustomizeSticker;
import com.bilibili.bbq.editor.videoeditor.editdata.PointF;
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditFxSticker;
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem;

import java.io.Serializable;

@Keep
public class EditFxStickerClip extends EditClip implements Serializable, Comparable<EditFxStickerClip> {

    private static final String TAG = "EditFxStickerClip";
    /**
     * 动态特效元素，非BGM元素
     */
    private EditFxSticker mEditFxSticker;

    private String mAppendBClipId;

    /**
     * B链视频拼接对应的mediacodec输出文件
     */
    private String mAppendBClipVideoPath;

    private boolean mIsHorizontalFlip;

    private float mRotationZ = 0;

    private float mScaleFactor = 1;

    /**
     * 缩放因子的副本
     */
    private float mScaleFactorClone = 1;

    /**
     * Boxed, so setZValue can store null; copy passes it on unchanged.
     */
    private Float zValue = 0F;

    /**
     * clone gives the new clip a fresh PointF, so updating the copy's point leaves the source's
     * point untouched.
     */
    private PointF mTranslationPointF = new PointF(0, 0);

    private EditCustomizeSticker mEditCustomizeSticker;

    private int mStickerType = 1;

    private float mVolume;

    public EditFxStickerClip() {
        mEditFxSticker = new EditFxSticker();
    }

    /**
     * this() first creates a default EditFxSticker, which is then replaced by the item's sticker;
     * the item must not be null.
     */
    public EditFxStickerClip(EditStickerItem item) {
        this();
        mEditFxSticker = item.getEditFxSticker();
        mEditCustomizeSticker = item.getEditCustomizeSticker();
        mStickerType = item.getStickerType();
    }

    public void setEditFxSticker(EditFxSticker editFxSticker) {
        mEditFxSticker = editFxSticker;
    }

    public EditFxSticker getEditFxSticker() {
        return mEditFxSticker;
    }

    public void setAppendBClipVideoPath(String appendBClipVideoPath) {
        mAppendBClipVideoPath = appendBClipVideoPath;
    }

    public String getAppendBClipVideoPath() {
        return mAppendBClipVideoPath;
    }

    public void setAppendBClipId(String appendBClipId) {
        mAppendBClipId = appendBClipId;
    }

    public String getAppendBClipId() {
        return mAppendBClipId;
    }

    public void setRotationZ(float rotationZ) {
        mRotationZ = rotationZ;
    }

    public float getRotationZ() {
        return mRotationZ;
    }

    /**
     * Stores the given object itself, so later changes to it by the caller show up here; passing
     * null makes updateTranslationPointF and clone throw.
     */
    public void setTranslationPointF(PointF translationPointF) {
        mTranslationPointF = translationPointF;
    }

    public PointF getTranslationPointF() {
        return mTranslationPointF;
    }

    public void updateTranslationPointF(float transX, float transY) {
        mTranslationPointF.x = transX;
        mTranslationPointF.y = transY;
    }

    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void setScaleFactorClone(float scaleFactorClone) {
        mScaleFactorClone = scaleFactorClone;
    }

    public float getScaleFactorClone() {
        return mScaleFactorClone;
    }

    public void setZValue(Float zValue) {
        this.zValue = zValue;
    }

    public Float getZValue() {
        return zValue;
    }

    /**
     * 设置平移
     */
    public void setTranslation(float x, float y) {
        // Unlike updateTranslationPointF, this silently does nothing when the point is null.
        if (mTranslationPointF != null) {
            mTranslationPointF.x = x;
            mTranslationPointF.y = y;
        }
    }

    /**
     * Like clone, and it also carries the scale copy, the preset flag and the z value; the
     * translation is copied into a new PointF. Throws if mTranslationPointF is null.
     */
    public EditFxStickerClip copy() {
        EditFxStickerClip clip = clone();
        clip.setScaleFactorClone(mScaleFactorClone);
        clip.setPreset(isPreset());
        clip.setZValue(zValue);
        return clip;
    }

    public void setEditCustomizeSticker(EditCustomizeSticker editCustomizeSticker) {
        mEditCustomizeSticker = editCustomizeSticker;
    }

    public EditCustomizeSticker getEditCustomizeSticker() {
        return mEditCustomizeSticker;
    }

    public void setStickerType(int stickerType) {
        mStickerType = stickerType;
    }

    public int getStickerType() {
        return mStickerType;
    }

    @Override
    public EditFxStickerClip clone() {
        // The new clip gets its own creation-time id rather than this clip's id, and stand start
        // and end, the preset flag, z value and scale copy are not carried over here.
        EditFxStickerClip clip = new EditFxStickerClip();
        // 引用
        clip.setEditFxSticker(mEditFxSticker);
        clip.setEditCustomizeSticker(mEditCustomizeSticker);
        clip.setStickerType(mStickerType);
        clip.setAppendBClipId(mAppendBClipId);
        clip.setAppendBClipVideoPath(mAppendBClipVideoPath);
        clip.setSpeedTimeTrimIn(getSpeedTimeTrimIn());
        clip.setSpeedTimeTrimOut(getSpeedTimeTrimOut());
        clip.setStandTimeTrimIn(getStandTimeTrimIn());
        clip.setStandTimeTrimOut(getStandTimeTrimOut());
        clip.setClipStandTimeTrimIn(getClipStandTimeTrimIn());
        clip.setClipSpeedTimeTrimIn(getClipSpeedTimeTrimIn());
        clip.setDuration(getDuration());
        clip.setScaleFactor(mScaleFactor);
        clip.setRotationZ(mRotationZ);
        clip.setPlayRate(getPlayRate());

        // Copies x and y into a new point so the two clips do not share one mutable translation.
        PointF srcTrs = mTranslationPointF;
        clip.setTranslationPointF(new PointF(srcTrs.x, srcTrs.y));

        // Logs the source clip's timing, not the new clip's, each time a clone is made.
        checkTime(TAG);
        return clip;
    }

    /**
     * 默认排序方法，按照贴纸开始时间排序，如果贴纸开始时间相同再按照 clipid排序
     */
    @Override
    public int compareTo(EditFxStickerClip another) {
        // clip id为创建时时间戳
        long compare1, compare2;
        // Example: trim-ins of 2000 and 1000 make the second clip sort first; with equal trim-ins
        // the earlier-created clip (smaller id) comes first, and equal ids give 0.
        if (getSpeedTimeTrimIn() != another.getSpeedTimeTrimIn()) {
            compare1 = this.getSpeedTimeTrimIn();
            compare2 = another.getSpeedTimeTrimIn();
        } else {
            compare1 = this.getClipId();
            compare2 = another.getClipId();
        }
        // Long.compare avoids the overflow that subtracting two longs could cause.
        return Long.compare(compare1, compare2);
    }

    /**
     * sticker对应的duration， 默认一秒
     */
    public static final long DEFAULT_DURATION_MIN = 1_000_000L;

}
