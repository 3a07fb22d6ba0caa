/*
 * One key and value text pair, as used by the about page list.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class KeyValueBean {
    @JSONField(name = "key")
    public String key;

    @JSONField(name = "value")
    public String value;
}
