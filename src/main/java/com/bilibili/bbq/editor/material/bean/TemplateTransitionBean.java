/*
 * Data holder for one transition entry, with fastjson reading type, name and lic; type defaults to
 * 1 and both strings to empty when their keys are missing.
 */
package com.bilibili.bbq.editor.material.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@SuppressWarnings({
        "WeakerAccess",
        "unused"
})
public class TemplateTransitionBean implements Serializable {

    @JSONField(name = "type")
    public Integer type = 1;
    @JSONField(name = "name")
    public String name = "";
    @JSONField(name = "lic")
    public String lic = "";

    @Override
    public String toString() {
        return "TemplateTransitionBean{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", lic='" + lic + '\'' +
                '}';
    }
}
