/*
 * Holds a list of transition entries parsed from JSON by fastjson, where each entry carries an id,
 * a name, a rank, a cover and a download URL.
 */
package com.bilibili.bbq.editor.ms.transition;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class TransitionData {
    public List<TransitionBean> trans;

    @Keep
    public class TransitionBean {
        public int id;
        public String name;
        public int rank;
        @JSONField(name = "download_url")
        public String downloadUrl;
        public String cover;
    }
}
