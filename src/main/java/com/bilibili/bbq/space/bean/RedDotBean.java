/*
 * Holds the red_dot count returned by the notice count endpoint.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class RedDotBean {
    @JSONField(name = "red_dot")
    public int redDot;
}
