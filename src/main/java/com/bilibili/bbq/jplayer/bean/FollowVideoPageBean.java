/*
 * Holds a JSON-only follow video page: a has_more flag and a VideoData list.
 */
package com.bilibili.bbq.jplayer.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FollowVideoPageBean {
    @JSONField(name = "has_more")
    public boolean mHasMpre;
    @JSONField(name = "list")
    public List<BBQVideoUrlBean.VideoData> mList;
}
