/*
 * Holds the push settings returned by the config endpoint as a list of items. Each item has a
 * display name, a notice type and whether pushes of that type are allowed. The outer toString
 * prints the list through each item's own toString.
 */
package com.bilibili.bbq.space.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PushConfigBean {
    @JSONField(name = "push_config")
    public List<PushConfigItemBean> pushConfig;

    @Override
    public String toString() {
        return "PushConfigBean{" +
                "pushConfig=" + pushConfig +
                '}';
    }

    /**
     * noticeType and allowPush are the values the update call sends as notice_type and allow_push.
     */
    @Keep
    public static class PushConfigItemBean {
        @JSONField(name = "name")
        public String name;

        @JSONField(name = "notice_type")
        public int noticeType;

        @JSONField(name = "allow_push")
        public boolean allowPush;

        @Override
        public String toString() {
            return "PushConfigItemBean{" +
                    "name='" + name + '\'' +
                    ", noticeType=" + noticeType +
                    ", allowPush=" + allowPush +
                    '}';
        }
    }


}
