/*
 * Config block of the comment list response, mapped field by field from JSON keys by fastjson and
 * kept from shrinking by @Keep.
 */
package com.bilibili.bbq.comment.comments.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ConfigBean {
    @JSONField(name = "acount")
    public int acount;
    @JSONField(name = "toast")
    public String toast;
    @JSONField(name = "pos")
    public int pos;
    @JSONField(name = "end")
    public int end;
    @JSONField(name = "ts")
    public long ts;
    @JSONField(name = "list_state")
    public int listState;
}
