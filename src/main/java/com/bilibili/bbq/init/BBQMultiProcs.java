/*
 * Maps a process name to the startup routine for that process. The main process has the package
 * name itself; two helper processes are the package name plus ":ijkservice" or ":stats". Any other
 * name, or an empty package name, gets CommonInitDelegate, so the result is never null.
 */
package com.bilibili.bbq.init;

import android.text.TextUtils;

import app.common.ForegroundTracker;

import com.bilibili.bbq.hotfix.HotfixApplication;
import com.bilibili.bbq.qbase.AppInitDelegate;

/**
 * 根据进程名选择对应的初始化流程
 */

public final class BBQMultiProcs implements HotfixApplication.ProcessRegistry {
    @Override
    public AppInitDelegate getInitDelegate(String processName) {
        return resolveDelegate(processName);
    }

    /**
     * Example for package com.bilibili.qing: process com.bilibili.qing:stats gets
     * StatsInitDelegate, while com.bilibili.qing:push matches none of the three and falls through
     * to CommonInitDelegate.
     */
    private AppInitDelegate resolveDelegate(String processName) {
        AppInitDelegate delegate = null;
        String pkgName = ForegroundTracker.getAppContext().getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            if (pkgName.equals(processName)) {
                // MAIN
                delegate = new MainInitDelegate();
            } else if ((pkgName + ":ijkservice").equals(processName)) {
                // IJK 进程, 额外初始化崩溃上报
                delegate = new IjkServiceInitDelegate();
            } else if ((pkgName + ":stats").equals(processName)) {
                // STATS 进程, 额外初始化崩溃上报和账号信息
                delegate = new StatsInitDelegate();
            }
        }
        // 其他进程使用通用初始化
        if (delegate == null) {
            delegate = new CommonInitDelegate();
        }
        return delegate;
    }
}
