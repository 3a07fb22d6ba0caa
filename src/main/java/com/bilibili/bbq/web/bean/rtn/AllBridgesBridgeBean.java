/*
 * Holds a List of strings in bridge, storing the given list reference itself; toString prints it
 * through the list's own toString, or as null.
 */
package com.bilibili.bbq.web.bean.rtn;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AllBridgesBridgeBean {
    public List<String> bridge;

    public AllBridgesBridgeBean() {
    }

    public AllBridgesBridgeBean(List<String> bridge) {
        this.bridge = bridge;
    }

    @Override
    public String toString() {
        return "AllBridgesBridgeBean{" +
                "bridge=" + bridge +
                '}';
    }
}
