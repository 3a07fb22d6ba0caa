/*
 * Serializable container for a list of sticker entries, each FxDataBean holding one item's cover,
 * download link, id, rank, name, tip and subtype as received.
 */
package com.bilibili.bbq.ms.sticker;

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
        public String download_url;
        public int id;
        public int max;
        public String name;
        public int rank;
        public String tip;
        /**
         * StickerListItem tests bit 4 of this value to decide whether to fill a parent directory.
         */
        public int sub_type;
    }
}
