/*
 * Holds one page of feed results: the main video list, a recommendation list read from "rec_list",
 * a has_more flag and a mark string.
 */
package com.bilibili.bbq.feed.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.feed.bean.story.VideoStory;

import java.util.List;

@Keep
public class FeedListBean {
    public List<VideoStory> list;
    @JSONField(name = "has_more")
    public boolean hasMore;
    public String mark;
    @JSONField(name = "rec_list")
    public List<VideoStory> recommendList;

    /**
     * True only when both lists are null or empty; a page that has only recommendations is not
     * empty.
     */
    public boolean isEmpty() {
        return (list == null || list.isEmpty()) && (recommendList == null || recommendList.isEmpty());
    }
}
