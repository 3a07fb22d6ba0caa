/*
 * Adds the has_more flag to a topic result, telling the paged topic list whether to request
 * another page.
 */
package com.bilibili.bbq.aggregation.topic.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.search.bean.TopicResult;

/**
 * 包含一些话题信息和网格列表信息
 */
@Keep
public class TopicDetailBean extends TopicResult {

    @JSONField(name = "has_more")
    public boolean hasMore;
}
