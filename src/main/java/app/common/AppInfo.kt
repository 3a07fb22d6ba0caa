/*
 * Exposes device and app identity values (device ID, version, channel, OS, model, buvid, access
 * key, mid) by reading them from a Provider given at construction. The companion's init builds the
 * shared instance, so init must run before instance is read, because instance is lateinit. The
 * first install time is read lazily from the default preferences under a fixed key and cached in a
 * companion field shared by every AppInfo.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper

/**
 * 提供一些app信息，来源于不同的模块提供的数据
 */
class AppInfo {
    /**
     * @return 设备ID
     */
    val deviceId: String
        get() = delegate.deviceId

    /**
     * @return 版本号
     */
    val versionCode: Int
        get() = delegate.versionCode


    /**
     * @return 构建时间
     */
    val buildTime: Long
        get() = delegate.buildTime

    /**
     * @return 版本名
     */
    val versionName: String
        get() = delegate.versionName

    /**
     * @return 渠道号
     */
    val channel: String
        get() = delegate.channel

    /**
     * @return 系统版本
     */
    val osVersion: String
        get() = delegate.osVersion

    /**
     * @return 硬件机型
     */
    val deviceModel: String
        get() = delegate.deviceModel

    /**
     * @return 返回buvid
     */
    val buvid: String
        get() = delegate.buvid

    /**
     * @return 返回设备AccessKey
     */
    val accessKey: String
        get() = delegate.accessKey

    /**
     * @return 获取mid
     */
    fun getMid(): String {
        // Read from the delegate on each call, with no caching here.
        return delegate.mid
    }

    /**
     * @return 首次安装时间
     */
    fun getFirstInstallTime(): Long {
        // Zero means "not loaded yet", but a missing key also reads back as 0, so the preferences
        // are read again on every call until a nonzero value is stored.
        if (firstInstallTime == 0L) {
            val context = ForegroundTracker.getAppContext()
            firstInstallTime = PreferenceHelper.getDefaultPreferences(context).getLong(FIRST_INSTALL_KEY, 0)
        }
        return firstInstallTime
    }


    /**
     * 提供给业务接入方的代理类
     */
    interface Provider {
        /**
         * @return 设备ID
         */
        val deviceId: String

        /**
         * @return 版本号
         */
        val versionCode: Int

        /**
         * @return 构建时间
         */
        val buildTime: Long


        /**
         * @return 版本名
         */
        val versionName: String

        /**
         * @return 渠道号
         */
        val channel: String

        /**
         * @return 系统版本
         */
        val osVersion: String

        /**
         * @return 硬件机型
         */
        val deviceModel: String

        /**
         * @return 返回buvid
         */
        val buvid: String

        /**
         * @return 返回设备AccessKey
         */
        val accessKey: String

        /**
         * @return 获取mid
         */
        val mid: String
    }

    companion object {
        private const val FIRST_INSTALL_KEY = "pref_first_install_key"

        /**
         * Reading this before init throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AppInfo

        @JvmStatic
        fun init(delegate: Provider) {
            // Each call replaces the shared instance; the cached firstInstallTime lives in the
            // companion and survives the replacement.
            instance = AppInfo(delegate)
        }

        /**
         * Shared across instances, so a value loaded once stays cached even after init installs a
         * new delegate.
         */
        private var firstInstallTime: Long = 0
    }


    /**
     * 业务接入方提供的代理
     */
    private val delegate: Provider

    constructor(delegate: Provider) {
        this.delegate = delegate
    }
}
