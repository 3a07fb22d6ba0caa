/*
 * Paging counters of the comment list response, mapped from the count, size and left_cnt keys.
 */
package com.bilibili.bbq.comment.comments.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PagesBean {
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "size")
    public int size;
    @JSONField(name = "left_cnt")
    public int leftCnt;
}
