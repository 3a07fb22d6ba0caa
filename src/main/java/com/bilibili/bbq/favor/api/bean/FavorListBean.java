/*
 * Fastjson model of one favorites page: the has_more flag, the total from total_num, and the video
 * entries, kept by @Keep for reflective binding.
 */
package com.bilibili.bbq.favor.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class FavorListBean {

    @JSONField(name = "has_more")
    public boolean hasMore;

    @JSONField(name = "total_num")
    public int count;

    @JSONField(name = "list")
    public List<BBQVideoUrlBean.VideoData> list;

}
