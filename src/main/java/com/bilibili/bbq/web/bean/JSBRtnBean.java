package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;

/**
 * What a bridge handler answers a page: a code (0 is success) and the handler's data.
 */
@Keep
public class JSBRtnBean<T> {
    public int code;
    public T data;

    public JSBRtnBean() {
    }

    public JSBRtnBean(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public String toJSON() {
        return JSON.toJSONString(this);
    }
}
