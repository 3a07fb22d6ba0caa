/*
 * Checks whether a package is installed by asking the PackageManager for its info; a null context,
 * an empty name or a failed lookup all yield false.
 */
package com.alibaba.sdk.android.feedback.xblink.i;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * @Description : 应用安装信息获取工具
 */
public class a {

    /**
     * 日志tag
     */
    private static final String a = a.class.getSimpleName();

    /**
     * 根据给定app的包名查询设备是否安装了该应用
     * @param context     context
     * @param packageName String
     * @return boolean
     */
    public static boolean a(Context context, String packageName) {

        boolean installed = false;
        // 不允许context为空
        if (null == context) {
            return installed;
        }
        // 不允许packageName为空
        if (TextUtils.isEmpty(packageName)) {
            return installed;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                // For an unknown package, getPackageInfo throws NameNotFoundException instead of
                // returning null, so the catch below is the usual not-installed path.
                installed = (null != pm.getPackageInfo(packageName, 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            f.b(a, "" + e);
        }

        return installed;
    }

}
