/*
 * Downloads effect resources, each into its own folder under the effect cache dir. The folder
 * takes the file name without its extension, e.g. "a.zip" goes into "<effect dir>a/".
 */
package app.common

import app.common.EditorUtils as VideoUtil

object ResourceDownloader : BaseDownloader() {

  override fun validateUrl(url: String, observer: DownloadTypes.DownloadObserver): Boolean {
    if (url.length == 0) {
      observer.onError(url)
      return false
    }
    return true
  }

  override fun getFileName(url: String): String {
    return VideoUtil.getFileName(url)
  }

  override fun getDirectory(url: String): String {
    val fileName = VideoUtil.stripExtension(VideoUtil.getFileName(url))
    return VideoUtil.getEffectCacheDir() + fileName + "/"
  }
}
