/*
 * Plain serializable holder for a list of sticker entries, each a public-field FxDataBean with
 * display and download data; nothing here validates or transforms values, and the list may be null
 * until set.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.sticker;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class StickerBean implements Serializable {
    public List<FxDataBean> sticker;

    public List<FxDataBean> getSticker() {
        return sticker;
    }

    public void setSticker(List<FxDataBean> sticker) {
        this.sticker = sticker;
    }

    @Keep
    public static class FxDataBean {
        public String cover;

        public int id;
        public String name;
        public int rank;
        public String tip;
        public int max;

        public int sub_type;
        public String download_url;
    }
}
