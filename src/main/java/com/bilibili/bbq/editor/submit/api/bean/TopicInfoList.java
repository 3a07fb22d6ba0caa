/*
 * One page of topic search results as parsed by fastjson: the topics in list and the has_more flag
 * in hasMore.
 */
package com.bilibili.bbq.editor.submit.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class TopicInfoList {
    @JSONField(name = "list")
    public List<TopicInfoBean> list;
    
    @JSONField(name = "has_more")
    public boolean hasMore;
}
