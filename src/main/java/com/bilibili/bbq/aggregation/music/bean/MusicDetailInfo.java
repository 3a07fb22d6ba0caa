/*
 * Holds one music entry parsed by fastjson; annotated fields take snake_case JSON keys, while name
 * and muid match by field name.
 */
package com.bilibili.bbq.aggregation.music.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MusicDetailInfo {

    @JSONField(name = "jump_url")
    public String jumpUrl;

    @JSONField(name = "nick_name")
    public String authorName;

    @JSONField(name = "cover")
    public String coverUrl;

    public String name;

    public long muid;

    @JSONField(name = "author_id")
    public String authorId;
}
