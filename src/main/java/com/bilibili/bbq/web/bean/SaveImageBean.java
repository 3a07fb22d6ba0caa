/*
 * Carries one imageUrl string, set by the one-argument constructor or left null after the no-arg
 * one; @Keep keeps the class through shrinking.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class SaveImageBean {
    public String imageUrl;

    public SaveImageBean() {
    }

    public SaveImageBean(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "SaveImageBridgeBean{" +
                "imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
