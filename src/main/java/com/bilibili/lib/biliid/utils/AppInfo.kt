package com.bilibili.lib.biliid.utils

import com.bilibili.api.BiliConfig

/**
 * The app facts the fingerprint sends, read from the config that BiliIdUtils holds; null until
 * BiliIdInitializer has set one.
 */
class AppInfo private constructor(private val config: BiliIdUtils.Config) {
    val appKey: String
        get() = BiliConfig.getAppKey() ?: ""
    val appId: Int
        get() = config.appId
    val appVersion: String
        get() = try {
            config.context.packageManager.getPackageInfo(config.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    val appVersionCode: Int
        get() = config.versionCode
    val mid: String
        get() = config.mid ?: ""
    val channel: String
        get() = config.channel ?: ""
    val timestamp: Long
        get() = System.currentTimeMillis()

    companion object {
        @JvmStatic
        fun getInstance(): AppInfo? = BiliIdUtils.getConfig()?.let { AppInfo(it) }
    }
}
