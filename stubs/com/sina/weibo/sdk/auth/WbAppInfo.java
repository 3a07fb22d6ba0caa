package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's WbAppInfo: package and version of the installed Weibo client.
 */
public class WbAppInfo {

    private final String packageName;
    private final int supportVersion;

    public WbAppInfo(String packageName, int supportVersion) {
        this.packageName = packageName;
        this.supportVersion = supportVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSupportVersion() {
        return supportVersion;
    }

    public boolean isLegal() {
        return !TextUtils.isEmpty(packageName) && supportVersion > 0;
    }
}
