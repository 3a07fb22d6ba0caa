/*
 * Holds one background-music record bound from JSON by fastjson: a list of cdns strings, the
 * current quality details, the music id and a size string, each mapped to its JSON key by
 * annotation.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmBean {

    @JSONField(name = "cdns")
    public List<String> cdns;

    @JSONField(name = "cur_quality")
    public CurQualityBean cur_quality;

    @JSONField(name = "muid")
    public long muid;

    @JSONField(name = "size")
    public String size;

    /**
     * Nested quality record; Keep stops code shrinking from removing or renaming it, so fastjson
     * can still bind its fields by reflection.
     */
    @Keep
    public static class CurQualityBean {

        @JSONField(name = "bps")
        public String bps;

        @JSONField(name = "desc")
        public String desc;

        @JSONField(name = "quality_id")
        public int qualityId;

        @JSONField(name = "tag")
        public String tag;
    }
}
