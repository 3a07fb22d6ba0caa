/*
 * Holds a parsed push configuration: a list of entries, each pairing a name and a numeric notice
 * type with a flag telling whether pushing is allowed. fastjson fills the public fields from the
 * JSON keys named in the annotations.
 */
package com.bilibili.bbq.notification.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PushConfigBean {

    /**
     * Filled from the "push_config" array; it stays null when that key is absent from the JSON.
     */
    @JSONField(name = "push_config")
    public List<PushConfigItemBean> pushConfig;

    @Override
    public String toString() {
        return "PushConfigBean{" +
                "pushConfig=" + pushConfig +
                '}';
    }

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
