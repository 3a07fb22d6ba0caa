package com.bilibili.bbq.searchv2.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The discovery page's tabs: one name and category each, in display order.
 */
@Keep
public class PageTitleBeanList {

    @JSONField(name = "list")
    public List<PageTitleBean> list;
}
