/*
 * Second level of the region tree, whose child list holds GrandChildRegionBean nodes, while
 * getName returns the inherited name.
 */
package com.bilibili.bbq.space.bean;

import app.common.NamedItem;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 子分区
 */
public class ChildRegionBean extends RegionNodeBean implements NamedItem {

    @JSONField(name = "child")
    public List<GrandChildRegionBean> children;

    @Override
    public String getName() {
        return name;
    }
}
