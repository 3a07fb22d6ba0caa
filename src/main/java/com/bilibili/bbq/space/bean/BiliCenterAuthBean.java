/*
 * Holds the authorization settings as a list of grant type and state items.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BiliCenterAuthBean {
    @JSONField(name = "grant_config")
    public List<GrantConfigItemBean> grantConfig;
}
