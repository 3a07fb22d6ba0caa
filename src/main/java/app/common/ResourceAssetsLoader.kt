/*
 * Supplies sticker download locations and URL checks to BaseDownloader. Each URL maps to a folder
 * under the editor sticker dir named from its stripped file name, and an empty URL is rejected
 * with a localised error.
 */
package app.common

import android.text.TextUtils
import app.common.DownloadTypes.DownloadObserver
import java.io.File
import app.common.EditorUtils as VideoUtil

object ResourceAssetsLoader : BaseDownloader() {

    override fun getDirectory(url: String): String {
        val fileNamelistId = getFileName(url)
        val name = VideoUtil.stripExtension(fileNamelistId)

       val sticker_Dir= VideoUtil.getEditorStickerDir(ForegroundTracker.getAppContext()) + name + "/"

        val file = File(sticker_Dir);
        // mkdir creates only the last level, so the sticker dir must already exist for this to
        // succeed.
        if (!file.exists()){
            file.mkdir();
        }
       return  sticker_Dir

    }

    override fun getFileName(url: String): String {
        return VideoUtil.getFileName(url)
    }

    override fun validateUrl(url: String, observer: DownloadObserver): Boolean {
        return if (TextUtils.isEmpty(url)) {
            val context = ForegroundTracker.getAppContext()
            val errorTip = context!!.resources.getString(R.string.download_url_invalid)
            observer.onError(errorTip)
            false
        } else true
    }
}
