/*
 * Third level of the region tree, whose child list holds plain RegionNodeBean leaves, while
 * getName returns the inherited name.
 */
package com.bilibili.bbq.space.bean;

import app.common.NamedItem;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GrandChildRegionBean extends RegionNodeBean implements NamedItem {

    @JSONField(name = "child")
    public List<RegionNodeBean> children;

    @Override
    public String getName() {
        return name;
    }
}
