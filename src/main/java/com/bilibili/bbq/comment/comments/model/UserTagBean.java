/*
 * Tag data that fastjson maps from the type, msg and show_type keys; @Keep protects it from
 * shrinking.
 */
package com.bilibili.bbq.comment.comments.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UserTagBean {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "msg")
    public String msg;
    @JSONField(name = "show_type")
    public int showType;
}
