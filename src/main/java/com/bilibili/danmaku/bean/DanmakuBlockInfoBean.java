/*
 * One config entry; keys missing from the JSON leave configType at 8 and state true.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DanmakuBlockInfoBean {
    @JSONField(name = "config_type")
    public int configType = 8;

    public boolean state = true;
}
