/*
 * Reuses the topic detail response shape, unchanged, for a music video list.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music.bean;

import androidx.annotation.Keep;

import com.bilibili.bbq.bbq_biz_aggregation.topic.bean.TopicDetailBean;

@Keep
public class MusicVideoListBean extends TopicDetailBean {
}
