/*
 * fastjson model of the theme catalogue: the "themes" array becomes DataBean entries whose id,
 * name, rank, cover and download_url keys fill the public fields that the EditTheme constructor
 * reads.
 */
package com.bilibili.bbq.eidtor.theme;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class EditThemeBean implements Serializable {
    @JSONField(name = "themes")
    public List<DataBean> dataBeanList;

    @Keep
    public static class DataBean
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
