package com.bilibili.lib.foundation

import android.app.Application
import android.content.SharedPreferences
import android.content.pm.PackageManager

/** What the libraries share about the app: the Application, its foundation preferences, its version. */
class Foundation private constructor(
    val app: Application,
    val preferences: SharedPreferences,
    val config: Config
) {

    /** The app's version: the package's version name, the configured version code. */
    val appInfo: AppInfo by lazy {
        val name = try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        AppInfo(name ?: config.versionCode.toString(), config.versionCode)
    }

    class Config(val versionCode: Int)

    class AppInfo(val versionName: String, val versionCode: Int)

    companion object {
        @Volatile
        private var instance: Foundation? = null

        @JvmStatic
        fun init(app: Application, preferences: SharedPreferences, config: Config) {
            instance = Foundation(app, preferences, config)
        }

        @JvmStatic
        fun instance(): Foundation = instance ?: throw IllegalStateException("Foundation.init not called")
    }
}
