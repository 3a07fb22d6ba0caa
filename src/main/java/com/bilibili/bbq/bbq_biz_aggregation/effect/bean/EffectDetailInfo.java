/*
 * Holds an effect's detail as parsed by fastjson, with each @JSONField name mapping a JSON key
 * onto a field; @Keep retains the class under code shrinking so that the mapping survives.
 * EffectPresenter passes it to showEffectDetail.
 */
package com.bilibili.bbq.bbq_biz_aggregation.effect.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.videoeditor.common.bean.MusicBean;

@Keep
public class EffectDetailInfo {
    @JSONField(name = "able_for_android")
    public boolean matchVer;
    @JSONField(name = "cover")
    public String coverUrl;
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "rank")
    public int rank;
    @JSONField(name = "hot_degree")
    public long hotDegree;
    @JSONField(name = "download_url")
    public String downUrl;
    @JSONField(name = "music")
    public MusicBean music;
    @JSONField(name = "rtype")
    public int rtype;
}
