/*
 * Holds the about page as a list of key and value text pairs.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AboutPageBean {
    @JSONField(name = "list")
    public List<KeyValueBean> items;
}
