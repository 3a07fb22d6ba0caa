/*
 * Mutable holder for the outcome of a sticker check: a result code from the constants here and a
 * measured stand duration. update overwrites both fields and returns the same object, so a check
 * can reuse it and return it in one step. The static predicates classify a raw code as allowing
 * add, modify or either.
 */
package com.bilibili.bbq.eidtor.sticker;

import androidx.annotation.Keep;

@Keep
public class EditStickerCheckResult {
    /**
     * 完全无效的在什么都做不了的，优先级最低
     */
    public static final int RESULT_INVALID = 100;
    /**
     * 无效但是可以满足增加时间点的，但是在更改时会修改失败，但是是可以进行新增操作的
     */
    public static final int RESULT_DURATION_TO_END_FAILED = 101;
    /**
     * 可以满足修改操作，但是在更新trimIn/trimOut时会失败，但是是可以进行修改操作的
     */
    public static final int RESULT_DURATION_TO_NEXT_FAILED = 102;
    /**
     * 可以操作，新增和修改，都可以，优先级最高
     */
    public static final int RESULT_OK = 200;

    /**
     * 特效贴纸各种状态不满足情况
     */
    public static final int RESULT_FX_STICKER_ITEM_NULL = 400 + 4;

    public static final int RESULT_FX_STICKER_ADD_FAILED = 400 + 1;

    public static final int RESULT_FX_STICKER_REPLACE_FAILED = 400 + 2;

    public static final int RESULT_FX_STICKER_CLIP_NULL = 400 + 5;

    /**
     * 视频在播放时不允许修改
     */
    public static final int RESULT_VIDEO_PLAYING = 500;

    /**
     * 最多可操作的贴纸达到上限
     */
    public static final int RESULT_MAX_ADD_RESTRICT = 600;

    /**
     * 新增和修改都是可以允许的
     */
    public static final int RESULT_ADD_AND_MODIFY = 4;

    /**
     * 可以应用的结果组合
     */
    private static final int RESULT_CAN_APPLY = 1 | 1 << 1 | 1 << 2;

    /**
     * 可以进行新增操作
     */
    public static final int RESULT_ADD = 1;

    /**
     * 可以进行更新操作
     */
    public static final int RESULT_MODIFY = 1 << 1;

    public static final int RESULT_APPLICABLE = 301;

    /**
     * A fresh result reads as RESULT_INVALID with duration -1, the same value as INVALID_DURATION.
     */
    private int mResultCode = RESULT_INVALID;
    private long mMeasureStandDuration = -1;

    public static final long INVALID_DURATION = -1;

    public EditStickerCheckResult() {
    }

    /**
     * Also resets the duration to -1, so a code set this way never carries a stale duration from
     * an earlier update.
     */
    public EditStickerCheckResult update(int resultCode) {
        mResultCode = resultCode;
        mMeasureStandDuration = -1;
        return this;
    }

    public EditStickerCheckResult update(int resultCode, long measureStandDuration) {
        this.mResultCode = resultCode;
        this.mMeasureStandDuration = measureStandDuration;
        return this;
    }

    public int getResultCode() {
        return mResultCode;
    }

    /**
     * 如果能能操作，预测的StandDuration
     *
     * @return
     */
    public long getMeasureStandDuration() {
        return mMeasureStandDuration;
    }


    /**
     * Each predicate compares exact values: 1 or 4 allows adding, 2 or 4 allows modifying, and
     * canApplySticker accepts 1, 2 or 4. Any other code, such as 3 or 100, gives false.
     */
    public static boolean canAddSticker(int resultCode) {
        return resultCode == RESULT_ADD || resultCode == RESULT_ADD_AND_MODIFY;
    }

    public static boolean canApplySticker(int resultCode) {
        return resultCode == RESULT_ADD || resultCode == RESULT_MODIFY || resultCode == RESULT_ADD_AND_MODIFY;
    }

    public static boolean canModifySticker(int resultCode) {
        return resultCode == RESULT_MODIFY || resultCode == RESULT_ADD_AND_MODIFY;
    }

}
