/*
 * Response body of the favorites list request. fastjson maps list, has_more and total_num onto
 * these fields, and @Keep preserves them under code shrinking.
 */
package com.bilibili.bbq.space.favor.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class FavorListBean {
    @JSONField(name = "list")
    public List<BBQVideoUrlBean.VideoData> list;
    @JSONField(name = "has_more")
    public boolean hasMore;
    @JSONField(name = "total_num")
    public int count;
}
