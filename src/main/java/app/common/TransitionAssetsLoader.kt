/*
 * Places transition downloads in per-name folders under the transition cache dir, creating them on
 * demand. It rejects empty URLs with a localised error and installs a downloaded package through
 * the streaming context's asset package manager.
 */
package app.common

import android.text.TextUtils
import app.common.DownloadTypes.DownloadObserver
import com.meicam.sdk.NvsStreamingContext
import java.io.File
import tv.danmaku.android.log.BLog
import app.common.EditorUtils as VideoUtil

object TransitionAssetsLoader : BaseDownloader() {

    override fun getDirectory(url: String): String {
        val name = VideoUtil.stripExtension(VideoUtil.getFileName(url))
        val dir = VideoUtil.getTransitionCacheDir() + name + "/"
        val file = File(dir)
        if (!file.exists()) {
            // mkdirs also creates any missing parents, so the returned folder exists even on first
            // use.
            file.mkdirs()
        }
        return dir
    }

    override fun getFileName(url: String): String {
        return VideoUtil.getFileName(url)
    }

    /**
     * Returns the package id the install call writes into the builder, or an empty string when the
     * path is empty or the install result is rejected.
     */
    fun installPackage(filePath: String, packageName: String?): String {
        if (TextUtils.isEmpty(filePath)) return ""

        val packageIdBuilder = StringBuilder()
        // 安装转场资源包，返回0或2视为安装成功
        val installResult = NvsStreamingContext.getInstance().getAssetPackageManager()
                .installAssetPackage(filePath,
                        packageName, 1,
                        true, packageIdBuilder)
        return if (installResult == 0 ||
                installResult == 2) {
            packageIdBuilder.toString()
        } else {
            BLog.e("TransitionAssetsLoader", "downloadSuccess: Failed to install videotransition")
            ""
        }
    }

    override fun validateUrl(url: String, observer: DownloadObserver): Boolean {
        if (url.isEmpty()) {
            val context = ForegroundTracker.getAppContext()
            // The context is force-unwrapped, so this throws if the app context is not yet
            // available.
            val errorTip = context!!.resources.getString(R.string.download_url_invalid)
            observer.onError(errorTip)
            return false
        }
        return true
    }
}
