/*
 * Holds the list of notification tabs parsed from a response, each with its type, display type,
 * unread count and name, bound to keys whose names differ from the field names.
 */
package com.bilibili.bbq.notification.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class NotificationTabBean {

    @JSONField(name = "notices")
    public List<Notice> notices;

    @Keep
    public static class Notice {
        @JSONField(name = "notice_type")
        public int tabType;

        @JSONField(name = "show_type")
        public int viewType;

        @JSONField(name = "unread_num")
        public int unread;

        @JSONField(name = "name")
        public String title;
    }
}
