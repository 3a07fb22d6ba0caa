/*
 * Carries a user's mid, teens flag, token and buvid, turned into a JSON string by fastjson through
 * toJSON. The convenience constructors chain to the four-argument one, which replaces a null or
 * empty token or buvid with an empty string. Only the no-argument constructor can leave those two
 * fields null.
 */
package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

@Keep
public class UserInfoBridgeBean {
    /**
     * 用户mid
     */
    public long mid;

    /**
     * 是否是合法青少年
     */
    public int teens_enable;

    public String token;

    public String buvid;

    public UserInfoBridgeBean() {
    }

    public UserInfoBridgeBean(long mid, String token) {
        this(mid, 0, "", token);
    }

    public UserInfoBridgeBean(long mid, int teensEnable) {
        this(mid, teensEnable, "");
    }

    public UserInfoBridgeBean(long mid, int teensEnable, String buvid) {
        this(mid, teensEnable, buvid, "");
    }

    public UserInfoBridgeBean(String token) {
        this(0, 0, "", token);
    }

    /**
     * For example, new UserInfoBridgeBean("abc") ends with mid 0, teens_enable 0, buvid "" and
     * token "abc".
     */
    public UserInfoBridgeBean(long mid, int teens_enable, String buvid, String token) {
        this.mid = mid;
        this.teens_enable = teens_enable;
        if (!TextUtils.isEmpty(buvid)) {
            this.buvid = buvid;
        } else {
            this.buvid = "";
        }
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
        } else {
            this.token = "";
        }
    }

    /**
     * The public field names give the JSON keys, so teens_enable is written under that exact name.
     */
    public String toJSON() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "UserInfoBridgeBean{" +
                "mid=" + mid +
                ", teens_enable=" + teens_enable +
                ", token='" + token + '\'' +
                ", buvid='" + buvid + '\'' +
                '}';
    }
}
