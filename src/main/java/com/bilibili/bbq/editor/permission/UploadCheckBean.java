/*
 * Holds an upload check result that fastjson fills from the JSON keys is_allow and msg, and prints
 * both fields in toString.
 */
package com.bilibili.bbq.editor.permission;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class UploadCheckBean implements Serializable {
    @JSONField(name = "is_allow")
    public boolean isAllow;
    @JSONField(name = "msg")
    public String msg;

    @Override
    public String toString() {
        return "UploadCheckBean{" +
                "isAllow=" + isAllow +
                ", msg='" + msg + '\'' +
                '}';
    }
}
