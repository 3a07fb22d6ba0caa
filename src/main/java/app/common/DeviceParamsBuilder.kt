/*
 * Gathers app and install identity values into a new string map of the keys DeviceInfoAdapter
 * reads from main. Values come from the AppInfo and EnvironmentManager singletons, so both must be
 * initialized before the call; the !! throws if AppInfo is not.
 */
package app.common

import android.os.Process
import com.bilibili.lib.biliid.utils.AppInfo

object DeviceParamsBuilder {
    fun buildParams(): Map<String, String> {
        val appInfo = AppInfo.getInstance()!!
        val em = EnvironmentManager.getInstance()

        return HashMap<String, String>().apply {
            put("sdkver", "0.2.3")
            put("app_id", appInfo.appId.toString())
            put("app_version", appInfo.appVersion)
            put("app_version_code", appInfo.appVersionCode.toString())
            put("mid", appInfo.mid)
            put("chid", appInfo.channel)
            put("fts", em.firstTimestamp.toString())
            put("first", em.firstFlag.toString())
            put("guid", em.guid)
            put("t", appInfo.timestamp.toString())
            put("uid", Process.myUid().toString())
        }
    }
}
