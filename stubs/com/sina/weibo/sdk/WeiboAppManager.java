package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.WbAppInfo;

/**
 * Stand-in for the Weibo SDK's WeiboAppManager: finds the installed Weibo client through the
 * package manager.
 */
public class WeiboAppManager {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static WeiboAppManager instance;
    private final Context context;

    private WeiboAppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WeiboAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboAppManager(context);
        }
        return instance;
    }

    /**
     * Null when no Weibo client is installed.
     */
    public WbAppInfo getWbAppInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return new WbAppInfo(info.packageName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
