/*
 * Carries one template filter's timing (time side, position and duration), its filter type, name
 * and lic. fastjson maps these from snake_case JSON keys, and the class supports Java
 * serialization. Fields start non-null (numeric zeros, filterType 1 and empty strings), so a key
 * missing from the JSON leaves its default in place.
 */
package com.bilibili.bbq.editor.material.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * description: 滤镜信息
 */
public class TemplateFilterBean implements Serializable {

    /**
     * 时间进度
     */
    @JSONField(name = "time_side")
    public Integer timeSide = 0;

    /**
     * 位置
     */
    @JSONField(name = "time_position")
    public Long timePosition = 0L;

    /**
     * 时长
     */
    @JSONField(name = "duration")
    public Long duration = 0L;

    /**
     * filter type
     */
    @JSONField(name = "filter_type")
    public Integer filterType = 1;

    /**
     * 滤镜名
     */
    @JSONField(name = "name")
    public String name = "";

    /**
     * 滤镜 lic
     */
    @JSONField(name = "lic")
    public String lic = "";

    @Override
    public String toString() {
        return "TemplateFilterBean{" +
                "timeSide=" + timeSide +
                ", timePosition=" + timePosition +
                ", duration=" + duration +
                ", filterType=" + filterType +
                ", name='" + name + '\'' +
                ", lic='" + lic + '\'' +
                '}';
    }
}
