/*
 * Carries isLongScreen as an int flag: the boolean constructor stores true as 1 and false as 0,
 * while the no-arg constructor leaves it at 0.
 */
package com.bilibili.bbq.web.bean.rtn;

import androidx.annotation.Keep;

@Keep
public class InfinityDisplayBridgeBean {
    public int isLongScreen;

    public InfinityDisplayBridgeBean() {
    }

    public InfinityDisplayBridgeBean(boolean isLongScreen) {
        this.isLongScreen = isLongScreen ? 1 : 0;
    }

    @Override
    public String toString() {
        return "InfinityDisplayBridgeBean{" +
                "isLongScreen=" + isLongScreen +
                '}';
    }
}
