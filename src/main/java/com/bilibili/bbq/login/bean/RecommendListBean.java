/*
 * Holds the recommendation response; fastjson maps its JSON "list" array onto user entries.
 */
package com.bilibili.bbq.login.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class RecommendListBean {
    @JSONField(name = "list")
    public List<RecommendUserInfoBean> list;
}
