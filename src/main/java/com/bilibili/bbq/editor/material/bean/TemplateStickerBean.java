/*
 * Data holder for one sticker entry of a template, mapped by fastjson from snake-case keys;
 * missing keys keep the field defaults, so a sticker with no x, y or scale keys ends up with
 * transX, transY, scaleX and scaleY all at 1.
 */
package com.bilibili.bbq.editor.material.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@SuppressWarnings({
        "WeakerAccess",
        "unused"
})
public class TemplateStickerBean implements Serializable {

    @JSONField(name = "sudoku")
    public Integer sudoku = 0;
    @JSONField(name = "time_side")
    public Integer timeSide = 0;
    @JSONField(name = "time_position")
    public Long timePosition = 0L;
    @JSONField(name = "duration")
    public Long duration = 0L;
    // The JSON keys x and y fill transX and transY, so renaming these fields leaves the JSON
    // format unchanged, while editing the annotation changes it.
    @JSONField(name = "x")
    public float transX = 1;
    @JSONField(name = "y")
    public float transY = 1;
    @JSONField(name = "x_scale")
    public float scaleX = 1;
    @JSONField(name = "y_scale")
    public float scaleY = 1;
    @JSONField(name = "name")
    public String name = "";
    @JSONField(name = "lic")
    public String lic = "";

    @Override
    public String toString() {
        return "TemplateStickerBean{" +
                "sudoku=" + sudoku +
                ", timeSide=" + timeSide +
                ", timePosition=" + timePosition +
                ", duration=" + duration +
                ", transX=" + transX +
                ", transY=" + transY +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", name='" + name + '\'' +
                ", lic='" + lic + '\'' +
                '}';
    }
}
