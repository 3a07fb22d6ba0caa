package com.bilibili.bbq.searchv2.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The cards of one discovery category (the page is not paged).
 */
@Keep
public class CardsContentResultBean<T extends CardsContentResult> {

    @JSONField(name = "list")
    public List<T> list;
}
