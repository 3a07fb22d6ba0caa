/*
 * Holds the hot-word list that fastjson fills from the JSON field "hotword"; each entry carries an
 * id, a display name and a rank.
 */
package com.bilibili.bbq.editor.bgm.bgmsearch;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BGMSearchHotWordBean {
    @JSONField(name = "hotword")
    public List<HotWord> hotWordList;


    @Keep
    public static class HotWord{
        public int id;
        public String name;
        public int rank;
    }
}
