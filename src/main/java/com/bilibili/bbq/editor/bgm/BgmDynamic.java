/*
 * Holds a music track's fastjson-mapped id, size, current quality and CDN address list, with each
 * JSON key given in the JSONField annotations and @Keep preserving the names.
 */
package com.bilibili.bbq.editor.bgm;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmDynamic {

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

        @JSONField(name = "tag")
        public String tag;
        @JSONField(name = "bps")
        public String bps;
        @JSONField(name = "desc")
        public String desc;
        /**
         * Maps the snake_case key quality_id to a camel-case field.
         */
        @JSONField(name = "quality_id")
        public int qualityId;
    }
}
