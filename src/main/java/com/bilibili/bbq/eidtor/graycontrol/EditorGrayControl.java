/*
 * Holds the editor's module visibility switches read from JSON. The outer object maps the
 * "module_show" key to a nested bean whose five public boolean fields each say whether one editor
 * feature is shown.
 */
package com.bilibili.bbq.eidtor.graycontrol;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class EditorGrayControl {
    /**
     * Filled from the JSON key "module_show"; if nothing sets it, it stays null, so readers check
     * it before use.
     */
    @JSONField(name = "module_show")
    public GrayControlBean grayControlBean;

    @Keep
    public static class GrayControlBean {
        //是否显示录音功能
        public boolean audio_record;
        //是否显示滤镜功能
        public boolean filter;
        //是否显示特效贴纸功能
        public boolean videoup_sticker;
        //是否显示语音字幕功能
        public boolean subtitle;
        //是否显示主题功能
        public boolean theme;

        /**
         * Accessors use camelCase names, while the fields keep the snake_case names of the JSON
         * keys. Each getter and setter pair reads and writes the same field.
         */
        public void setAudioRecord(boolean audioRecord) {
            audio_record = audioRecord;
        }

        public boolean isAudioRecord() {
            return audio_record;
        }

        public void setFilter(boolean filter) {
            this.filter = filter;
        }

        public boolean isFilter() {
            return filter;
        }

        public void setVideoupSticker(boolean videoupSticker) {
            videoup_sticker = videoupSticker;
        }

        public boolean isVideoUpSticker() {
            return videoup_sticker;
        }

        public void setSubtitle(boolean subtitle) {
            this.subtitle = subtitle;
        }

        public boolean isSubtitle() {
            return subtitle;
        }

        public boolean isTheme() {
            return theme;
        }

        public void setTheme(boolean theme) {
            this.theme = theme;
        }

    }
}
