package com.bilibili.bbq.editor.capture.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 特效
 */
@Keep
public class FilterInfoBean {
    /**
     * id
     */
    @JSONField(name = "id")
    public String filterId;
    /**
     * 名称
     */
    @JSONField(name = "name")
    public String filterName;
    /**
     * 封面
     */
    @JSONField(name = "thumb")
    public String filterTubmb;
}
