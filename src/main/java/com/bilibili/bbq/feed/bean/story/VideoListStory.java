/*
 * Wraps a video-list card as a StoryItem by copying the card type and video list from a parsed
 * CardBean, then adds client-side state. The fields marked with deserialize and serialize set to
 * false are skipped by fastjson, so exposure, loading and load-count state exist only in memory
 * and start at false, false and 0.
 */
package com.bilibili.bbq.feed.bean.story;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

public class VideoListStory extends BBQFollowPageBean.CardBean implements StoryItem {

    @JSONField(deserialize = false, serialize = false)
    public boolean isExposed = false;

    @JSONField(deserialize = false, serialize = false)
    public boolean isLoading = false;

    @JSONField(deserialize = false, serialize = false)
    public int loadCount = 0;

    public VideoListStory(BBQFollowPageBean.CardBean cardBean) {
        // A null card throws IllegalArgumentException before any field is copied.
        if (cardBean == null)
            throw new IllegalArgumentException("Must Has a Validated cardBean");

        this.cardType = cardBean.cardType;
        this.videoList = cardBean.videoList;
    }

    public List<BBQPageBean> getVideoList() {
        return videoList;
    }

    /**
     * Only card type 2 counts as a video card.
     */
    public boolean isVideoCard() {
        return cardType == 2;
    }

    /**
     * Uploader of the first video, or null if unavailable.
     */
    public BBQVideoUrlBean.UserInfo getUploader() {
        // Each link of the chain is checked in order, so an empty list or missing origin data
        // returns null instead of throwing.
        if (videoList == null || videoList.isEmpty() ||
                videoList.get(0).originParam == null ||
                videoList.get(0).originParam.userInfo == null) {
            return null;
        }
        return videoList.get(0).originParam.userInfo;
    }
}
