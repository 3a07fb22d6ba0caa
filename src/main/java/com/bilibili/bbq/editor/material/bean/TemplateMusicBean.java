/*
 * Data holder for one music entry of a template, filled by fastjson from snake-case JSON keys;
 * every field starts with a non-null default, so keys missing from the JSON leave 0, 1 or an empty
 * string.
 */
package com.bilibili.bbq.editor.material.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@SuppressWarnings({
        "WeakerAccess",
        "unused",
        "SpellCheckingInspection"
})
public class TemplateMusicBean implements Serializable {

    @JSONField(name = "time_side")
    public Integer timeSide = 0;
    @JSONField(name = "time_position")
    public Long timePosition = 0L;
    @JSONField(name = "duration")
    public Long duration = 0L;
    @JSONField(name = "loop")
    public Integer loop = 1;
    @JSONField(name = "name")
    public String name = "";

    @JSONField(name = "path")
    public String path = "";

    // The text lists every field except path.
    @Override
    public String toString() {
        return "TemplateMusicBean{" +
                "timeSide=" + timeSide +
                ", timePosition=" + timePosition +
                ", duration=" + duration +
                ", loop=" + loop +
                ", name='" + name + '\'' +
                '}';
    }
}
