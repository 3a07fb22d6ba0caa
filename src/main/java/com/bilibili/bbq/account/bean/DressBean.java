/*
 * Groups a user's dress-up data, a pendant and a space background, each parsed by fastjson as a
 * nested object.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 装扮信息
 */
@Keep
public class DressBean  {
    @JSONField(name = "pendants")
    public PendantBean pendants; //挂件信息

    @JSONField(name = "space_bg")
    public SpaceBgBean spaceBg; //空间背景信息
}
