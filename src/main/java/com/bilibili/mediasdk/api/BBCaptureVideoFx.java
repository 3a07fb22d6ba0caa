/*
 * Defines the string keys and listener interfaces for adjusting capture video effects: effect
 * filters, stickers, face beauty, makeup and face stickers. Nested classes group the keys by the
 * filter they address, and further classes hold operation keys and type values. setParameter only
 * checks its arguments and returns, and getParameter returns null for any input. The two listener
 * setters do not store the listener, so no state is kept between calls.
 */
package com.bilibili.mediasdk.api;

import android.text.TextUtils;

public class BBCaptureVideoFx {


    /**
     * TextUtils.isEmpty treats null and the empty string alike. values is an array so one call can
     * carry several arguments, and a null or zero-length array ends the call early.
     */
    public void setParameter(String key, Object[] values) {
        if (TextUtils.isEmpty(key)) return;
        if (values == null || values.length <= 0) return;

    }

    /**
     * Returns null whatever the key and values.
     */
    public Object getParameter(String key, Object[] values) {
        return null;
    }

    /**
     * The listener argument is not stored, so no sticker events reach it through this method.
     */
    public void setMeiSheStickerListener(IMeiSheStickerListener listener) {

    }

    /**
     * Stickers are reported by integer id, both when added and when removed.
     */
    public interface IMeiSheStickerListener {
        void onAddSticker(int stickerId);
        void onRemoveSticker(int stickerId);
    }

    public void setMeiSheEffectListener(IMeiSheFilterListener listener) {

    }

    public interface IMeiSheFilterListener {
        void onAddEffect(int effectId);
        void onRemoveEffect(int effectId);
    }


    public static class BBEffectFxKey {
        public static final String MEISHE_FILTER = "meishefilter";
    }

    public static class BBMeiSheStickerFxKey {

        //add one sticker
        public static final String ADD_MEISHE_STICKER = "addsticker";

        //remove one sticker
        public static final String REMOVE_MEISHE_STICKER = "remvoesticer";

        //set current sticker's effect's intensity strength
        public static final String SET_EFFECT_INTENSITY = "stickerintensity";
    }

    public static class BBEffectFxMeisheFilterKey {
        /**
         * These key strings contain spaces and are matched by their exact text, so callers must
         * use the constant rather than a retyped string.
         */
        public static final String ADD_MEISHE_EFFECTID = "meishe effeectid";
        public static final String REMOVE_MEISHE_EFFECTID = "remove meishe effeectid";
        public static final String SET_EFFECT_FILE = "effect filepath";
        public static final String SET_EFFECT_INTENSITY = "effect intensity";
        public static final String SET_EFFECT_GRAYSCALE = "effect grayscale";
        public static final String SET_EFFECT_STROKE = "effect stroke";
    }

    /**
     * These are values, not keys: names of effect kinds, capitalised as written.
     */
    public static class BBEffectFxMeisheFilterEffectId {
        public static final String CARTOON = "Cartoon";
        public static final String LUT = "Lut";
    }

    public static class BBFaceFxKey {
        public static final String BEAUTY_FILTER = "beauty";
        public static final String MAKEUP_FILTER = "makeup";
        public static final String STICKER_FILTER = "sticker";

    }

    /**
     * A string does not always follow its constant name. For example,
     * BEAUTIFY_NARROW_FACE_STRENGTH holds beauty_face_width and BEAUTIFY_HAIRLINE_STRENGTH holds
     * beauty_hairline, so code that builds a key from a constant's name would not match.
     */
    public static class BBFaceFxBeautyFilterKey {
        public static final String BEAUTIFY_WHITE_TEETH_STRENGTH = "beauty_white_teeth";//    明牙
        public static final String BEAUTIFY_SMOOTH_STRENGTH = "beauty_smooth";//     磨皮
        public static final String BEAUTIFY_WHITEN_STRENGTH = "beauty_whiten";//        美白
        public static final String BEAUTIFY_ENLARGE_EYE_STRENGTH = "beauty_enlarge_eye";// 大眼
        public static final String BEAUTIFY_BRIGHT_EYE_STRENGTH = "beauty_bright_eye";//  亮眼
        public static final String BEAUTIFY_THIN_FACE_STRENGTH = "beauty_thin_face";//   瘦脸
        public static final String BEAUTIFY_NARROW_FACE_STRENGTH = "beauty_face_width";//    窄脸
        public static final String BEAUTIFY_NARROW_NOSE_STRENGTH = "beauty_nose_width";//    瘦鼻
        public static final String BEAUTIFY_MOUTH_SIZE_STRENGTH = "beauty_mouth_width";//     嘴形
        public static final String BEAUTIFY_CHIN_LENGTH_STRENGTH = "beauty_chin_length";//   下巴
        public static final String BEAUTIFY_HAIRLINE_STRENGTH = "beauty_hairline";//      额头
    }

    public static class BBFaceFxMakeupFilterKey {
        public static final String MAKEUP_SET_TYPE = "makeup_set_type";
        public static final String MAKEUP_SET_STRENGTH = "makeup_set_strength";
        public static final String MAKEUP_REMOVE_TYPE = "makeup_remove_type";
    }

    /**
     * Each value carries the makeup_type_ prefix, which sets these type values apart from the
     * operation keys in BBFaceFxMakeupFilterKey.
     */
    public static class BBFaceFxMakeupFilterTypeKey {
        public static final String MAKEUP_TYPE_EYELINER = "makeup_type_eyeliner";  //眼线
        public static final String MAKEUP_TYPE_EYEBROW = "makeup_type_eyebrow";    //眉毛
        public static final String MAKEUP_TYPE_EYESHADOW = "makeup_type_eyeshadow";//眼影
        public static final String MAKEUP_TYPE_BLUSH = "makeup_type_blush";        //腮红
        public static final String MAKEUP_TYPE_LIPS = "makeup_type_lips";          //口红
        public static final String MAKEUP_TYPE_HIGHLIGHT = "makeup_type_highlight";//高光
    }


    /**
     * Operation keys for the face sticker filter. Unlike the other keys here, ST_AR_TYPE holds a
     * bare number string.
     */
    public static class BBFaceFxStickerFilterKey {
        public static final String STICKER_SET_STICKER = "sticker_set_sticker";
        public static final String STICKER_REMOVE_STICKER = "sticker_remove_sticker";
        public static final String STICKER_REMOVEALL = "sticker_removeall";
        public static final String STICKER_CUSTOM_EVENT = "sticker_custom_event";
        public static final String STICKER_MUTE_STICKER = "sticker_mute_sticker";
        public static final String STICKER_UNMUTE_STICKER = "sticker_unmute_sticker";
        public static final String STICKER_GET_STICKER = "sitcker_get_sticker";

        public static final String ST_AR_TYPE = "0";
    }

}
