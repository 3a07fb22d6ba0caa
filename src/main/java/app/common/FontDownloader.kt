/*
 * Downloads font archives through its own listener instead of the base download(). downloadFont
 * reuses the inherited URL check, file name and directory, but does not call initCacheDirs first.
 * On success, the listener unpacks on the callback thread into a subfolder named after the
 * archive. It saves the font as a .ttf, deletes the archive and reports the returned path.
 */
package app.common

import android.text.TextUtils
import com.bilibili.bbq.editor.material.download.DownloadListenerAdapter
import com.bilibili.bbq.editor.material.download.DownloadManager
import com.bilibili.bbq.editor.material.download.DownloadRequest
import java.io.File
import app.common.EditorUtils as VideoUtil

object FontDownloader : BaseDownloader() {

  override fun validateUrl(url: String, observer: DownloadTypes.DownloadObserver): Boolean {
    if (url.length == 0) {
      // The rejected URL itself is passed as the error message.
      observer.onError(url)
      return false
    }
    return true
  }

  override fun getFileName(url: String): String {
    return VideoUtil.getFileName(url)
  }

  override fun getDirectory(url: String): String {
    // Fonts go under a "font/" folder in the capture cache dir. The folder is created on demand,
    // and the result of mkdirs is not checked.
    val fontDir = VideoUtil.getCaptureCacheDir() + "font/"
    val file = File(fontDir)
    if (!file.exists()) {
      file.mkdirs()
    }
    return fontDir
  }

  fun downloadFont(url: String, observer: DownloadTypes.DownloadObserver) {
    if (!validateUrl(url, observer)) return

    val request: DownloadRequest = DownloadRequest.Builder()
        .setDirectory(getDirectory(url))
        .setFileName(getFileName(url))
        .setUrl(url)
        .build()
    DownloadManager.startDownload(request, FontDownloadListener(observer))
    DownloadManager.startTask(request.taskId)
  }

  private class FontDownloadListener(private val observer: DownloadTypes.DownloadObserver) : DownloadListenerAdapter() {

    override fun onProgress(taskId: Long, progress: Float, currentBytes: Long, totalBytes: Long, percent: Int) {
      observer.onProgress(percent)
    }

    override fun onSuccess(taskId: Long, filePath: String, fileName: String?) {
      if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
        val index = fileName?.indexOf('.')
        // zipDir is the name before the first dot, e.g. "abc.v2.zip" gives "abc". A name with no
        // dot is used whole.
        val zipDir = if (index != null && index >= 0) fileName.substring(0, index) else fileName
        val zipFileFullPath: String = filePath + fileName
        // For "/cache/font/" and "abc.zip", this unpacks into "/cache/font/abc/" and asks for the
        // file to be named "abc.ttf".
        val targetFilePath = VideoUtil.unzipAndRenameTf(zipFileFullPath, filePath + zipDir + "/", zipDir + ".ttf")

        // delete ziped file
        val file = File(zipFileFullPath)
        // The archive is deleted whether or not unpacking gave a path.
        if (file.exists()) {
          file.delete()
        }
        // Only a non-empty returned path counts as success; otherwise the observer gets an error.
        if (!targetFilePath.isNullOrEmpty()) {
          observer?.onSuccess(targetFilePath)
        } else {
          observer.onError("targetFilePath 为空，请检查")
        }
      } else {
        observer?.onError("filePath or fileName is null")
      }
    }

    override fun onError(taskId: Long, error: String, downloaded: Long, total: Long) {
      observer.onError(error)
    }

    override fun onCancel(taskId: Long) {
      observer.onCancel(taskId.toString())
    }
  }
}
