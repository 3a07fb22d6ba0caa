/*
 * One page of video items, with has_more telling whether another page exists.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class OpusListBean {
    @JSONField(name = "has_more")
    public boolean hasMore;
    @JSONField(name = "list")
    public List<Opus> opuses;
}
