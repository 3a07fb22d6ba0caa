/*
 * Holds one page of videos parsed by fastjson: a title, the list of videos and the has_more flag.
 */
package com.bilibili.bbq.videodetail.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class VideoInfoListBean {
    @JSONField(name = "has_more")
    public boolean hasMore;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "list")
    public List<VideoInfoBean> videoInfoList;
}
