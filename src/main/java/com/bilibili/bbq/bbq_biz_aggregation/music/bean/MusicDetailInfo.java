/*
 * Plain fastjson-bound record of one track's details; fields with no JSONField annotation, such as
 * duration, muid and name, bind by their own field names.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MusicDetailInfo {

    @JSONField(name = "author_id")
    public String authorId;

    @JSONField(name = "nick_name")
    public String authorName;

    @JSONField(name = "cover")
    public String coverUrl;

    public String duration;

    @JSONField(name = "jump_url")
    public String jumpUrl;

    public long muid;

    public String name;
}
