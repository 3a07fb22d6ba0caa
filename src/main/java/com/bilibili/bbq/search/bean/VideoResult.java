/*
 * A video search item that adds a highlighted title, recommend markers and seid to the inherited
 * video data.
 */
package com.bilibili.bbq.search.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

@Keep
public class VideoResult extends BBQVideoUrlBean.VideoData implements SearchResult {


    @JSONField(name = "title_highlight")
    public String highLightTitle;

    public boolean hasShow;

    @JSONField(deserialize = false, serialize = false)
    public boolean isRecommend;

    /**
     * Stays -1 until code sets it, as it is never read from or written to JSON.
     */
    @JSONField(deserialize = false, serialize = false)
    public int recommendIndex = -1;

    public String seid;


    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getCursorValue() {
        // Returns the cursor field inherited from VideoData.
        return mCursorValue;
    }
}
