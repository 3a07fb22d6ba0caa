/*
 * Holds one page of notification items from a response, with has_more telling whether another page
 * can be requested.
 */
package com.bilibili.bbq.notification.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class CommonNotificationListBean {

    @JSONField(name = "has_more")
    public boolean hasMore;

    @JSONField(name = "list")
    public List<CommonNotificationBean> list;
}
