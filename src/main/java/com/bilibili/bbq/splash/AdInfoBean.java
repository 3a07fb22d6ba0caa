package com.bilibili.bbq.splash;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 广告素材id和Schema
 * 目前用于广告点击跳转
 */
@Keep
public class AdInfoBean {

    /**
     * 广告素材的id
     */
    @JSONField(name = "material_id")
    public long id;

    /**
     * 广告点击后跳转的Schema
     */
    @JSONField(name = "scheme")
    public String scheme;
}
