/*
 * Holds the top-level regions, read from the capitalised JSON key List.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 分区列表数据
 */
public class RegionListBean {
    @JSONField(name = "List")
    public List<RegionBean> regions;
}
