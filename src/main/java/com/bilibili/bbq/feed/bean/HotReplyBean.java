/*
 * Wraps the list of hot comments attached to a video story.
 */
package com.bilibili.bbq.feed.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class HotReplyBean {
    public List<CommentBean> hots;
}
