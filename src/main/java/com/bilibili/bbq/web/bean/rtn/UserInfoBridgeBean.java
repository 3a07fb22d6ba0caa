/*
 * Bundles a numeric mid with four strings: name, face, buvid and version. The full constructor
 * stores mid as given and turns each null or empty string into "", so none of those four fields is
 * null after it runs. The no-arg constructor leaves all four null.
 */
package com.bilibili.bbq.web.bean.rtn;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class UserInfoBridgeBean {
    public long mid;
    public String name;
    public String face;
    public String buvid;
    public String version;


    public UserInfoBridgeBean() {
    }

    public UserInfoBridgeBean(long mid, String name, String face, String buvid, String version) {
        this.mid = mid;
        // TextUtils.isEmpty is true for both null and a zero-length string, so a name of null or
        // "" is stored as "", while "a" is kept.
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        } else {
            this.name = "";
        }
        if (!TextUtils.isEmpty(face)) {
            this.face = face;
        } else {
            this.face = "";
        }
        if (!TextUtils.isEmpty(buvid)) {
            this.buvid = buvid;
        } else {
            this.buvid = "";
        }
        if (!TextUtils.isEmpty(version)) {
            this.version = version;
        } else {
            this.version = "";
        }
    }

    @Override
    public String toString() {
        return "UserInfoBridgeBean{" +
                "mid=" + mid +
                ", name='" + name + '\'' +
                ", face='" + face + '\'' +
                ", buvid='" + buvid + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
