/*
 * Carries the outcome of a sticker check as an integer result code plus an optional measured
 * duration, with static helpers that read the add and modify codes. update overwrites both values
 * and returns the same object so calls can be chained; a new object starts as RESULT_INVALID with
 * INVALID_DURATION.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.sticker;

import androidx.annotation.Keep;

@Keep
public class EditStickerCheckResult {

    public static final long INVALID_DURATION = -1;

    private int mResultCode = RESULT_INVALID;

    private long mMeasureStandDuration = INVALID_DURATION;


    public static final int RESULT_INVALID = 100;

    /**
     * 当前时间段剩余时长不足以创建一个最小可用的音效
     */
    public static final int RESULT_DURATION_TO_END_FAILED = 101;

    /**
     * 当前时间段与下个音效之间的间距不足以创建一个最小可用的音效
     */
    public static final int RESULT_DURATION_TO_NEXT_FAILED = 102;


    public static final int RESULT_OK = 200;

    /**
     * The add and modify codes are 1, 2 and 4, distinct bits, while the other codes are grouped by
     * hundreds.
     */
    public static final int RESULT_ADD = 1;

    public static final int RESULT_MODIFY = 2;

    public static final int RESULT_ADD_AND_MODIFY = 4;

    public static final int RESULT_APPLICABLE = 301;

    private static final int RESULT_CAN_APPLY = RESULT_ADD | RESULT_MODIFY | RESULT_ADD_AND_MODIFY;


    /**
     * fx sticker related.
     */

    /**
     * 添加特效元素失败
     */
    public static final int RESULT_FX_STICKER_ADD_FAILED = 401;

    /**
     * 替换特效元素失败
     */
    public static final int RESULT_FX_STICKER_REPLACE_FAILED = 402;

    public static final int RESULT_FX_STICKER_ITEM_NULL = 404;

    public static final int RESULT_FX_STICKER_CLIP_NULL = 405;

    /**
     * 由于视频播放中则不允许此类操作
     */
    public static final int RESULT_VIDEO_PLAYING = 500;

    /**
     * 超过当前时间最大可添加限制
     */
    public static final int RESULT_MAX_ADD_RESTRICT = 600;

    /**
     * Resets the duration to INVALID_DURATION, so a duration from an earlier two-argument update
     * does not survive.
     */
    public EditStickerCheckResult update(int resultCode) {
        mResultCode = resultCode;
        mMeasureStandDuration = INVALID_DURATION;
        return this;
    }

    /**
     * The duration is stored as given, in microseconds, with no check against INVALID_DURATION.
     */
    public EditStickerCheckResult update(int resultCode, long durationMicrosecond) {
        mResultCode = resultCode;
        mMeasureStandDuration = durationMicrosecond;
        return this;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public long getMeasureStandDuration() {
        return mMeasureStandDuration;
    }

    static public boolean canAddSticker(int result) {
        return result == RESULT_ADD || result == RESULT_ADD_AND_MODIFY;
    }

    static public boolean canApplySticker(int result) {
        // Checks exact values, not bits: a combined value such as 3 (RESULT_ADD | RESULT_MODIFY)
        // returns false.
        return result == RESULT_ADD || result == RESULT_MODIFY || result == RESULT_ADD_AND_MODIFY;
    }

    public static boolean canModifySticker(int result) {
        return result == RESULT_MODIFY || result == RESULT_ADD_AND_MODIFY;
    }
}
