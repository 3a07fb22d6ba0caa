/*
 * Top level of the region tree, whose child list holds ChildRegionBean nodes.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RegionBean extends RegionNodeBean {
    @JSONField(name = "child")
    public List<ChildRegionBean> children;
}
