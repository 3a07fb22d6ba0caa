/*
 * Carries one text string, set by the one-argument constructor or left null by the no-arg one;
 * @Keep keeps the class through shrinking.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class CopyBean {
    public String text;

    public CopyBean() {
    }

    public CopyBean(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "CopyBean{" +
                "text='" + text + '\'' +
                '}';
    }
}
