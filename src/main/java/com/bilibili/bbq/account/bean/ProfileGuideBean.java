/*
 * Holds a name, face image and sync info string, parsed by fastjson.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ProfileGuideBean {

    @JSONField(name = "uname")
    public String uname;

    @JSONField(name = "face")
    public String face;

    @JSONField(name = "sync_info")
    public String syncInfo;
}
