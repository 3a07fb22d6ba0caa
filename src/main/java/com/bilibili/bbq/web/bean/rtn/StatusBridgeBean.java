/*
 * Wraps one int status; the no-arg constructor leaves it at 0, and toString prints it unquoted as
 * status=N.
 */
package com.bilibili.bbq.web.bean.rtn;

import androidx.annotation.Keep;

@Keep
public class StatusBridgeBean {
    public int status;

    public StatusBridgeBean() {
    }

    public StatusBridgeBean(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "StatusBridgeBean{" +
                "status=" + status +
                '}';
    }
}
