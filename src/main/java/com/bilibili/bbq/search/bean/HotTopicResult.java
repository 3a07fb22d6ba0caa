/*
 * Search result item holding the hot_words list as tags; toString prints that list.
 */
package com.bilibili.bbq.search.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class HotTopicResult implements SearchResult {

    @JSONField(name = "hot_words")
    public List<SearchTagBean> hotList;

    @Override
    public String toString() {
        return "HotTopicResult{" +
                "hotList=" + hotList +
                '}';
    }
}
