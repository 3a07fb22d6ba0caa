/*
 * Plain bean holding a page title's name and category, mapped by fastjson from JSON keys of the
 * same names; @Keep protects it from code shrinking.
 */
package com.bilibili.bbq.searchv2.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PageTitleBean {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "category")
    public String category;

    public PageTitleBean() {
    }

    public PageTitleBean(String name, String category) {
        this.name = name;
        this.category = category;
    }
}
