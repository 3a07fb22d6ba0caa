package com.bilibili.lib.biliid.utils

/**
 * The device-id library's view of the running app, read from the config that BiliIdUtils holds;
 * null until BiliIdInitializer has set one.
 */
class AppSession private constructor(private val config: BiliIdUtils.Config) {
    val versionCode: Int
        get() = config.versionCode

    companion object {
        @JvmStatic
        val instance: AppSession?
            get() = BiliIdUtils.getConfig()?.let { AppSession(it) }
    }
}
