/*
 * One authorization setting: a grant type and whether it is granted, read from the JSON state key.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GrantConfigItemBean {
    @JSONField(name = "grant_type")
    public int grantType;

    @JSONField(name = "state")
    public boolean granted;
}
