/*
 * Music video lists reuse the topic detail response shape without adding fields.
 */
package com.bilibili.bbq.aggregation.music.bean;

import androidx.annotation.Keep;

import com.bilibili.bbq.aggregation.topic.bean.TopicDetailBean;

import kotlin.Metadata;

@Keep
@Metadata
public final class MusicVideoListBean extends TopicDetailBean {
}
