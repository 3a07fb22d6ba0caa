/*
 * Carries one template effect's timing (time side, position and duration) with its name and lic.
 * fastjson maps these from snake_case JSON keys, and the class supports Java serialization. Every
 * field starts non-null, with zeros and empty strings.
 */
package com.bilibili.bbq.editor.material.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TemplateEffectBean implements Serializable {

    /**
     * time proportion
     */
    @JSONField(name = "time_side")
    public Integer timeSide = 0;


    /**
     * 位置
     */
    @JSONField(name = "time_position")
    public Long timePosition = 0L;

    @JSONField(name = "duration")
    public Long duration = 0L;

    @JSONField(name = "name")
    public String name = "";

    @JSONField(name = "lic")
    public String lic = "";

    @Override
    public String toString() {
        return "TemplateEffectBean{" +
                "timeSide=" + timeSide +
                ", timePosition=" + timePosition +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", lic='" + lic + '\'' +
                '}';
    }
}
