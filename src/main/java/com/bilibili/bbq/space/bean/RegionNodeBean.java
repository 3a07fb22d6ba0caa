/*
 * Base region node with an id, a parent id and a name. RegionBean, ChildRegionBean and
 * GrandChildRegionBean extend it and add typed child lists.
 */
package com.bilibili.bbq.space.bean;

import app.common.NamedItem;

import com.alibaba.fastjson.annotation.JSONField;

public class RegionNodeBean implements NamedItem {
    @JSONField(name = "id")
    public int regionId;

    @JSONField(name = "pid")
    public int parentId;

    @JSONField(name = "name")
    public String name;

    @Override
    public String getName() {
        return name;
    }
}
