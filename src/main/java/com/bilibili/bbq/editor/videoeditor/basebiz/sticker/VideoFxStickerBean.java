/*
 * Holds a sticker list for fastjson parsing: the JSONField names map JSON keys onto the fields,
 * such as videoup_sticker onto fxDataBeanList and download_url onto downloadUrl, so renaming a
 * Java field keeps parsing intact.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.sticker;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class VideoFxStickerBean implements Serializable {

    @JSONField(name = "videoup_sticker")
    public List<FxDataBean> fxDataBeanList;

    @Keep
    public static class FxDataBean {
        @JSONField(name = "cover")
        public String coverUrl;

        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "rank")
        public int rank;

        @JSONField(name = "download_url")
        public String downloadUrl;
    }
}
