package com.bilibili.lib.biliid.internal.fingerprint.data.android

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import app.common.ForegroundTracker
import app.common.PhoneIdHelper
import com.bilibili.lib.biliid.internal.fingerprint.data.Bridge
import tv.danmaku.android.log.BLog

object AppInfoCollector {

    @JvmStatic
    fun getAppInfo(): Map<String, String> = HashMap<String, String>().apply {
        put("apps", getInstalledApps())
        put("emu", Bridge.emulator())
        put("boot", SystemClock.elapsedRealtime().toString())
        put("adid", PhoneIdHelper.getAndroidId(ForegroundTracker.getAppContext()!!))
        put("proc", ForegroundTracker.getProcessName())
        put("files", getFilesDirPath())
    }

    private fun getInstalledApps(): String = getInstalledPackages().joinToString(prefix = "[", postfix = "]") {
        it.toPayload()
    }

    /** Package info of at most the first 20 installed applications. */
    private fun getInstalledPackages(): List<PackageInfo> {
        val appList = mutableListOf<PackageInfo>()
        try {
            val context = ForegroundTracker.getAppContext()!!
            val pm = context.packageManager
            val appInfoList = pm.getInstalledApplications(0)
            appInfoList.take(20).forEach { appInfo ->
                appList.add(pm.getPackageInfo(appInfo.packageName, 0))
            }
        } catch (e: Exception) {
            BLog.e("biliid.vm", e)
        }

        return appList
    }

    private fun PackageInfo.toPayload(): CharSequence {
        val flags = applicationInfo?.flags ?: 0
        val systemAPK = (flags and ApplicationInfo.FLAG_SYSTEM) != 0
        return "\"${firstInstallTime},$packageName,${if (systemAPK) 1 else 0},$versionName,$versionCode,$lastUpdateTime\""
    }

    private fun getFilesDirPath(): String {
        val context = ForegroundTracker.getAppContext()!!
        return context.filesDir.path
    }
}
