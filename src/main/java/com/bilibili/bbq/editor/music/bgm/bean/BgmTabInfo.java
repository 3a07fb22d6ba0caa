/*
 * One music category tab parsed from JSON; the music_num key is mapped to the field named index.
 */
package com.bilibili.bbq.editor.music.bgm.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BgmTabInfo {
    @JSONField(name = "cate_id")
    public int id;

    @JSONField(name = "cate_name")
    public String name;

    @JSONField(name = "music_num")
    public int index;

    @JSONField(name = "rank")
    public int rank;
}
