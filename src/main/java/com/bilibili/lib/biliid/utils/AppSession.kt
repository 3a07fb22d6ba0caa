package com.bilibili.lib.biliid.utils

/**
 * The device-id library's view of the running app, read from the config that BiliIdUtils holds;
 * null until BiliIdInitializer has set one.
 */
class AppSession private constructor(private val config: BiliIdUtils.Config) {
    val versionCode: Int
        get() = config.versionCode

    fun config(): BiliIdUtils.Config = config

    companion object {
        @JvmStatic
        val instance: AppSession?
            get() = BiliIdUtils.getConfig()?.let { AppSession(it) }

        @JvmStatic
        fun session(): AppSession? = instance
    }
}
