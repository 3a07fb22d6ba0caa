/*
 * Holds the fastjson-parsed sticker catalogue: the "videoup_sticker" JSON array becomes a list of
 * FxDataBean entries, each filled with an id, name, rank, cover URL and download URL from the keys
 * named in the annotations.
 */
package com.bilibili.bbq.eidtor.sticker;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class VideoFxStickerBean implements Serializable {
    @JSONField(name = "videoup_sticker")
    public List<FxDataBean> fxDataBeanList;

    @Keep
    public static class FxDataBean
    {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "cover")
        public String coverUrl;
        @JSONField(name = "download_url")
        public String downloadUrl;
    }
}
