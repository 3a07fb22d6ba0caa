package com.bilibili.bbq.splash;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 广告素材的id和下载链接
 */
@Keep
public class MaterialBean {

    /**
     * 广告素材的id
     */
    @JSONField(name = "material_id")
    public long id;

    /**
     * 广告素材的url
     */
    @JSONField(name = "img_url")
    public String url;
}
