/*
 * JSON-only bean, not Parcelable, that fastjson fills from keys such as cur_quality and
 * quality_id. It holds a muid, a size string, the current quality details in the nested
 * CurQualityBean, and a list of cdns strings.
 */
package com.bilibili.bbq.editor.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmDetailBean {
    @JSONField(name = "muid")
    public long muid;
    @JSONField(name = "size")
    public String size;
    @JSONField(name = "cur_quality")
    public CurQualityBean cur_quality;
    @JSONField(name = "cdns")
    public List<String> cdns;

    @Keep
    public static class CurQualityBean {
        @JSONField(name = "quality_id")
        public int qualityId;
        @JSONField(name = "tag")
        public String tag;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "bps")
        public String bps;
    }
}
