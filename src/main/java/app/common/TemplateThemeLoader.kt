/*
 * Places theme template downloads under the theme template dir, one folder per stripped file name,
 * and looks up an already saved theme for a URL.
 */
package app.common

import app.common.DownloadTypes.DownloadObserver
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean
import app.common.EditorUtils as VideoUtil

object TemplateThemeLoader : BaseDownloader() {

    override fun getDirectory(url: String): String {
        return VideoUtil.getThemeTemplateDir() +
                VideoUtil.stripExtension(VideoUtil.getFileName(url)) + "/"
    }

    override fun getFileName(url: String): String {
        return VideoUtil.getFileName(url)
    }

    override fun validateUrl(url: String, observer: DownloadObserver): Boolean {
        return if (url.isEmpty()) {
            observer.onError(url)
            false
        } else true
    }

    /**
     * Reloads the saved themes on every call and looks the URL up by its stripped file name;
     * returns null when nothing was loaded or no key matches.
     */
    fun getTheme(url: String): TemplateThemeBean? {
        val themeList = VideoUtil.loadThemesFromSdcard()
        val saveName = VideoUtil.stripExtension(VideoUtil.getFileName(url))
        return if (themeList != null && themeList!!.containsKey(saveName)) {
            themeList!!.get(saveName)
        } else null
    }

}
