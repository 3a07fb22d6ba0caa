/*
 * Holds one notification item as parsed by fastjson, with each field bound to a response key.
 * Several fields take names that differ from their keys, such as title into action and notice_time
 * into timeSeconds. The nested bean adds a follow state to the shared profile fields.
 */
package com.bilibili.bbq.notification.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.account.bean.ProfileBean;

@Keep
public class CommonNotificationBean {

    @JSONField(name = "show_type")
    public int showType;

    @JSONField(name = "user_info")
    public ProfileWithRelationBean profile;

    @JSONField(name = "title")
    public String action;

    @JSONField(name = "text")
    public String content;

    @JSONField(name = "ext")
    public String extra;

    @JSONField(name = "jump_url")
    public String jumpUrl;

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "notice_time")
    public long timeSeconds;

    @JSONField(name = "pic")
    public String pic;

    @JSONField(name = "err_msg")
    public String errMsg;

    @JSONField(name = "state")
    public int state;

    @JSONField(name = "cursor_value")
    public String cursorValue;

    /**
     * Returns 0 when the item came without user info; otherwise returns the follow state read from
     * follow_state.
     */
    public int getFollowState() {
        return profile != null ? profile.followState : 0;
    }

    @Keep
    public static class ProfileWithRelationBean extends ProfileBean {
        @JSONField(name = "follow_state")
        public int followState;
    }
}
