/*
 * Holds one danmaku as deserialized by fastjson, with JSONField mapping snake_case keys onto these
 * fields; @Keep marks the class to be kept when code is shrunk.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DanmakuBean {
    public long id;

    /**
     * 弹幕的开始时间，毫秒
     */
    @JSONField(name = "offset_ms")
    public long timeStamp;

    /**
     * 发送者
     */
    public long mid;

    /**
     * 弹幕内容
     */
    public String content;

    /**
     * 是否被用户点过赞
     */
    @JSONField(name = "is_like")
    public boolean isLiked = false;

    /**
     * 弹幕的点赞数
     */
    @JSONField(name = "likes")
    public int likeCount = 0;

    /**
     * Paging token: the list dialog copies the last item's value of a page into its cursor for the
     * next fetch.
     */
    @JSONField(name = "cursor_value")
    public String cursorValue;

    public DanmakuBean() {

    }

    /**
     * Leaves id at 0, cursorValue null, isLiked false and likeCount 0.
     */
    public DanmakuBean(long timeStamp, long mid, String content) {
        this.timeStamp = timeStamp;
        this.mid = mid;
        this.content = content;
    }
}
