/*
 * Holds one user's profile as parsed by fastjson, mapping the JSON keys mid, uname, face,
 * follow_state and signature onto public fields.
 */
package com.bilibili.bbq.videodetail.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UserInfoBean {

    @JSONField(name = "mid")
    public long uid;

    @JSONField(name = "uname")
    public String nickName;

    @JSONField(name = "face")
    public String avatar;

    @JSONField(name = "follow_state")
    public int followState;

    @JSONField(name = "signature")
    public String signature;

}
