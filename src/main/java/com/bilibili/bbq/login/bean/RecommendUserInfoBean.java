/*
 * One recommended user as parsed by fastjson, with each public field bound to the JSON key named
 * in its annotation. Several fields, such as follow_state, rcmd_reason and sv, have Java names
 * that differ from their keys.
 */
package com.bilibili.bbq.login.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class RecommendUserInfoBean {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "uname")
    public String uname;
    @JSONField(name = "signature")
    public String signature;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "follow_state")
    public int followState;
    @JSONField(name = "follow")
    public int follow;
    @JSONField(name = "fan")
    public int fan;
    @JSONField(name = "view")
    public int view;
    @JSONField(name = "like")
    public int like;
    @JSONField(name = "liked")
    public int liked;
    @JSONField(name = "user_type")
    public int userType;
    @JSONField(name = "rcmd_reason")
    public String recommendReason;
    @JSONField(name = "sv")
    public int videoCount;
    @JSONField(name = "query_id")
    public String queryId;
}
