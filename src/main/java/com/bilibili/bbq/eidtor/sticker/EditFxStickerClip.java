/*
 * Sticker placed on the video timeline. It extends the clip timing with the sticker content, its
 * type, the id and path of a preceding clip, and a transform made of rotation, scale and
 * translation. clone builds a new clip from the current values, and compareTo orders stickers by
 * play-rate-adjusted trim in, so a sorted collection follows timeline order.
 */
package com.bilibili.bbq.eidtor.sticker;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.customize.EditCustomizeSticker;
import com.bilibili.bbq.editor.videoeditor.editdata.PointF;
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditFxSticker;
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem;

import java.io.Serializable;

/***
 * 贴纸的数据结构
 */
@Keep
public class EditFxStickerClip extends EditClip implements Serializable, Comparable<EditFxStickerClip> {


    private static final String TAG = "EditFxStickerClip";
    /**
     * trim in - trim out 的最小值
     */
    public static final long DEFAULT_DURATION_MIN = 1000000;

    //不同类型的贴纸，可以使用这个字段来标注
    private int mStickerType = 1;

    //新特效贴纸
    private EditFxSticker mEditFxSticker = new EditFxSticker();
    //前一个B clip视频id
    private String mAppendBClipId;
    //前一个B clip视频的地址
    private String mAppendBClipVideoPath;
    //角度
    private float mRotationZ = 0;
    //缩放大小
    private float mScaleFactor = 1;
    //位移
    private PointF mTranslationPointF = new PointF(0, 0);

    /**
     * Null by default, unlike the effect sticker, which starts as an empty EditFxSticker.
     */
    private EditCustomizeSticker mEditCustomizeSticker;
    private float mVolume;

    //是否左右翻转
    private boolean mIsHorizontalFlip;


    public EditFxStickerClip() {
        super();
    }

    /**
     * this() runs first so the clip gets its id, then the default empty EditFxSticker is replaced
     * with the item's sticker. editStickerItem must be non-null.
     */
    public EditFxStickerClip(EditStickerItem editStickerItem) {
        this();
        mEditFxSticker = editStickerItem.getEditFxSticker();
        mEditCustomizeSticker = editStickerItem.getEditCustomizeSticker();
        mStickerType = editStickerItem.getStickerType();
    }


    /**
     * 设置FxSticker
     *
     * @param stickerItem
     */
    public void setEditFxSticker(EditFxSticker stickerItem) {

        mEditFxSticker = stickerItem;
    }

    /**
     * 获取FxSticker
     *
     * @return
     */
    public EditFxSticker getEditFxSticker() {
        return mEditFxSticker;
    }


    /**
     * 设置前一个B clip视频的地址
     *
     * @param path
     */
    public void setAppendBClipVideoPath(String path) {
        mAppendBClipVideoPath = path;
    }

    /**
     * 获取前一个B clip视频的地址
     *
     * @return
     */
    public String getAppendBClipVideoPath() {
        return mAppendBClipVideoPath;
    }

    /**
     * 设置前一个B clip视频的id
     *
     * @param id
     */
    public void setAppendBClipId(String id) {
        mAppendBClipId = id;
    }

    /**
     * 获取前一个B clip视频的id
     *
     * @return
     */
    public String getAppendBClipId() {
        return mAppendBClipId;
    }


    public void setRotationZ(float z) {
        this.mRotationZ = z;
    }

    public float getRotationZ() {
        return mRotationZ;
    }

    public void setTranslationPointF(PointF pointF) {
        mTranslationPointF = pointF;
    }

    public PointF getTranslationPointF() {
        return mTranslationPointF;
    }

    /**
     * Changes the existing PointF in place, so any PointF passed to setTranslationPointF or
     * returned by getTranslationPointF changes with it.
     */
    public void updateTranslationPointF(float x, float y) {
        mTranslationPointF.x = x;
        mTranslationPointF.y = y;
    }


    public void setScaleFactor(float factor) {
        mScaleFactor = factor;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void setEditCustomizeSticker(EditCustomizeSticker editCustomizeSticker) {
        mEditCustomizeSticker = editCustomizeSticker;
    }

    public EditCustomizeSticker getEditCustomizeSticker() {
        return mEditCustomizeSticker;
    }

    public void setStickerType(int type) {
        mStickerType = type;
    }

    public int getStickerType() {
        return mStickerType;
    }

    /**
     * Create and return a copy of this clip.
     */
    @Override
    public EditFxStickerClip clone() {
        // The copy gets a fresh id from the EditClip constructor, not this clip's id. The two
        // sticker objects are shared by reference while the translation gets a new PointF, so
        // moving the copy does not move the original. The checkTime call logs this clip's times,
        // not the copy's.
        EditFxStickerClip copy = new EditFxStickerClip();
        copy.setEditFxSticker(mEditFxSticker);
        copy.setEditCustomizeSticker(mEditCustomizeSticker);
        copy.setStickerType(mStickerType);

        copy.setAppendBClipId(mAppendBClipId);
        copy.setAppendBClipVideoPath(mAppendBClipVideoPath);

        copy.setSpeedTimeTrimIn(getSpeedTimeTrimIn());
        copy.setSpeedTimeTrimOut(getSpeedTimeTrimOut());
        copy.setStandTimeTrimIn(getStandTimeTrimIn());
        copy.setStandTimeTrimOut(getStandTimeTrimOut());
        copy.setClipStandTimeTrimIn(getClipStandTimeTrimIn());
        copy.setClipSpeedTimeTrimIn(getClipSpeedTimeTrimIn());
        copy.setDuration(getDuration());

        copy.setScaleFactor(mScaleFactor);
        copy.setRotationZ(mRotationZ);
        copy.setPlayRate(getPlayRate());
        copy.setTranslationPointF(new PointF(mTranslationPointF.x, mTranslationPointF.y));
        checkTime("EditFxStickerClip");
        return copy;
    }

    /**
     * 用类型时间轴上的前后关系排序
     */
    @Override
    public int compareTo(@NonNull EditFxStickerClip editFxStickerClip) {
        // Sorts ascending by speed trim in, with ties broken by clip id. A sticker at 1000 sorts
        // before one at 2000, and two stickers at 1000 sort with the smaller id first. The result
        // is 0 only when both values match, as with clips built in the same millisecond at the
        // same trim in.
        if (getSpeedTimeTrimIn() != editFxStickerClip.getSpeedTimeTrimIn()) {
            return Long.compare(getSpeedTimeTrimIn(), editFxStickerClip.getSpeedTimeTrimIn());
        } else {
            return Long.compare(getClipId(), editFxStickerClip.getClipId());
        }
    }
}
