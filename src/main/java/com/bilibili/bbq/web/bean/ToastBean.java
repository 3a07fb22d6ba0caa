/*
 * Carries one msg string, given through the one-argument constructor or left null after the no-arg
 * one; toString prints it quoted.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class ToastBean {
    public String msg;

    public ToastBean() {
    }

    public ToastBean(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ToastBean{" +
                "msg='" + msg + '\'' +
                '}';
    }
}
