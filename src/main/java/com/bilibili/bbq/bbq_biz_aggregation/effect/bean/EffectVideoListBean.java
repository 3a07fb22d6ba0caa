/*
 * One page of effect videos parsed by fastjson: the videos, plus has_more, which EffectPresenter
 * copies into its hasMore paging flag.
 */
package com.bilibili.bbq.bbq_biz_aggregation.effect.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class EffectVideoListBean {
    @JSONField(name = "has_more")
    public boolean hasMore;
    public List<BBQVideoUrlBean.VideoData> list;
}
