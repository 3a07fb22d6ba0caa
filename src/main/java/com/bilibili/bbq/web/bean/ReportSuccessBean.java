/*
 * Carries five values, status, type, upMid, svid and oid, as public fields that @Keep keeps
 * through shrinking.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ReportSuccessBean {

    public int status;
    public int type;
    /**
     * Fastjson reads and writes this field under the JSON key up_mid rather than the Java name
     * upMid.
     */
    @JSONField(name = "up_mid")
    public String upMid;
    public String svid;
    public String oid;

    /**
     * Leaves both ints at 0 and all three strings null.
     */
    public ReportSuccessBean() {
    }

    public ReportSuccessBean(int status, int type, String upMid, String svid, String oid) {
        this.status = status;
        this.type = type;
        this.upMid = upMid;
        this.svid = svid;
        this.oid = oid;
    }

    @Override
    public String toString() {
        return "ReportSuccessBean{" +
                "status=" + status +
                ", type=" + type +
                ", upMid='" + upMid + '\'' +
                ", svid='" + svid + '\'' +
                ", oid='" + oid + '\'' +
                '}';
    }
}
