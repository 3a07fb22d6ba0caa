/*
 * Holds one title string, set by the one-argument constructor or left null by the no-arg one;
 * @Keep keeps it through shrinking.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class SetTitleBean {
    public String title;

    public SetTitleBean() {
    }

    public SetTitleBean(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "SetTitleBean{" +
                "title='" + title + '\'' +
                '}';
    }
}
