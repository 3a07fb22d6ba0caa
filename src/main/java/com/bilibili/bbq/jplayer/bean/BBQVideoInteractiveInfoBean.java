/*
 * JSON-only holder of one short video's interaction counts and the viewer's like, favorite and
 * follow states, with no parcel support.
 */
package com.bilibili.bbq.jplayer.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.utils.misc.RelationHelper;

@Keep
public class BBQVideoInteractiveInfoBean {
    @JSONField(name = "svid")
    public long svid;
    /**
     * Field names differ from JSON keys: view fills playCount, subtitles fills danmakuCount and
     * like fills favourCount.
     */
    @JSONField(name = "view")
    public int playCount;
    @JSONField(name = "subtitles")
    public int danmakuCount;
    @JSONField(name = "like")
    public int favourCount;
    @JSONField(name = "share")
    public int shareCount;
    @JSONField(name = "reply")
    public int commentCount;
    @JSONField(name = "report")
    public int reportCount;
    /**
     * Filled from is_like, while isCollect below is filled from is_favorite.
     */
    @JSONField(name = "is_like")
    public boolean isFavour;

    @JSONField(name = "is_favorite")
    public boolean isCollect;

    @JSONField(name = "follow_state")
    public int followState;

    /**
     * Leaves the meaning of the raw follow_state integer to RelationHelper.isFollowedFlag;
     * followState itself is never changed here.
     */
    public boolean isFollowed() {
        return RelationHelper.isFollowedFlag(followState);
    }

    @Override
    public String toString() {
        return "BBQVideoInteractiveInfoBean{" +
                "svid=" + svid +
                ", playCount=" + playCount +
                ", danmakuCount=" + danmakuCount +
                ", favourCount=" + favourCount +
                ", shareCount=" + shareCount +
                ", commentCount=" + commentCount +
                ", reportCount=" + reportCount +
                ", isFavour=" + isFavour +
                ", followState=" + followState +
                '}';
    }
}
