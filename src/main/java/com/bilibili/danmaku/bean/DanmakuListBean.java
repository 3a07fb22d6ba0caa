/*
 * One page of the danmaku list; the list dialog reads only hasMore and list, and stops paging once
 * hasMore is false.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DanmakuListBean {
    @JSONField(name = "total_num")
    public int totalNum;

    @JSONField(name = "has_more")
    public boolean hasMore;

    public List<DanmakuBean> list;
}
