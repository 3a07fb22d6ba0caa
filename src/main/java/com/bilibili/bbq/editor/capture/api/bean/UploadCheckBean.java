/*
 * Carries the result of an upload check, read by fastjson from the msg and is_allow keys, with a
 * toString that prints both fields.
 */
package com.bilibili.bbq.editor.capture.api.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class UploadCheckBean implements Serializable{

    @JSONField(name = "msg")
    public String msg;
    @JSONField(name = "is_allow")
    public boolean isAllow;

    @Override
    public String toString() {
        return "UploadCheckBean{" + "isAllow=" + isAllow + ", msg='" + msg + '\'' + '}';
    }
}
