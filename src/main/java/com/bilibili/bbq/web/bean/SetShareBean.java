/*
 * Pairs an int showBtn with a nested ShareBridgeBean config; toString embeds the output of
 * config's own toString, or the text null when config is unset.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class SetShareBean {
    public int showBtn;
    public ShareBridgeBean config;

    public SetShareBean() {
    }

    public SetShareBean(int showBtn, ShareBridgeBean config) {
        this.showBtn = showBtn;
        this.config = config;
    }

    @Override
    public String toString() {
        return "SetShareBean{" +
                "showBtn=" + showBtn +
                ", config=" + config +
                '}';
    }
}
