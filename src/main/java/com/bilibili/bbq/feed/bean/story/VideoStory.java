/*
 * Extends the parsed video data with feed fields. elapsed_time and hot_reply come from JSON, while
 * the flags below are client-side state that fastjson neither reads nor writes, each starting as
 * false.
 */
package com.bilibili.bbq.feed.bean.story;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.feed.bean.HotReplyBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

@Keep
public class VideoStory extends BBQVideoUrlBean.VideoData implements StoryItem {

    // 播放时间
    @JSONField(name = "elapsed_time")
    public long elapsedTime;

    /**
     * Stays null when the response has no hot_reply key.
     */
    @JSONField(name = "hot_reply")
    public HotReplyBean hotReply;

    @JSONField(deserialize = false, serialize = false)
    public boolean coverHasModified = false;

    // 是否显示播放器Header
    @JSONField(deserialize = false, serialize = false)
    public boolean hasShowHeader = false;
    // 是否显示播放器End视图
    @JSONField(deserialize = false, serialize = false)
    public boolean hasShowEnd = false;
    // 是否是推荐视频
    @JSONField(deserialize = false, serialize = false)
    public boolean isRecommend = false;
}
