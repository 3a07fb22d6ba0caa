/*
 * Holds a single bridge string as a public field, kept through code shrinking by @Keep.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

@Keep
public class CheckBridgeEnableBean {
    public String bridge;

    @Override
    public String toString() {
        return "CheckBridgeEnableBean{" +
                "bridge='" + bridge + '\'' +
                '}';
    }
}
