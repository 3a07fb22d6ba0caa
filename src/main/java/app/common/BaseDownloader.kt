/*
 * Downloads an archive from a URL and unpacks it, with subclasses deciding which URLs are
 * accepted, the file name and the target directory. download() creates the cache directories,
 * checks the URL, builds a request from the subclass values and starts it with a listener. The
 * listener passes progress, errors and cancellation to the observer. On success it unpacks on a
 * background task, then reports the directory on the UI thread.
 */
package app.common

import android.text.TextUtils
import bolts.Continuation
import bolts.Task
import com.bilibili.bbq.editor.material.download.DownloadListenerAdapter
import com.bilibili.bbq.editor.material.download.DownloadManager
import com.bilibili.bbq.editor.material.download.DownloadRequest
import java.io.File
import java.util.concurrent.Callable
import app.common.EditorUtils as VideoUtil

abstract class BaseDownloader : DownloadTypes {

  abstract fun validateUrl(url: String, observer: DownloadTypes.DownloadObserver): Boolean
  abstract fun getFileName(url: String): String
  abstract fun getDirectory(url: String): String

  open fun deleteFile(url: String) {
    DownloadManager.startByUrl(url)
  }

  open fun clearCache() {
    DownloadManager.startAll()
  }

  open fun download(url: String, observer: DownloadTypes.DownloadObserver) {
    // 创建目录
    VideoUtil.initCacheDirs(ForegroundTracker.getAppContext())

    // A rejected URL ends here without a request; reporting the rejection to the observer is left
    // to validateUrl.
    if (!validateUrl(url, observer)) return

    val request: DownloadRequest = DownloadRequest.Builder()
        .setDirectory(getDirectory(url))
        .setFileName(getFileName(url))
        .setUrl(url)
        .build()
    DownloadManager.startDownload(request, BaseDownloadListener(observer))
    // The task is started by the id carried on the built request, after startDownload has attached
    // the listener to it.
    DownloadManager.startTask(request.taskId)
  }

  private class BaseDownloadListener(private val observer: DownloadTypes.DownloadObserver) : DownloadListenerAdapter() {

    override fun onProgress(taskId: Long, progress: Float, currentBytes: Long, totalBytes: Long, percent: Int) {
      observer.onProgress(percent)
    }

    override fun onSuccess(taskId: Long, filePath: String, fileName: String?) {
      if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
        // The archive path is filePath and fileName joined with no separator, so filePath must end
        // with "/", e.g. "/cache/a/" + "a.zip".
        Task.callInBackground(DeleteFileTask(filePath, fileName))
            .onSuccess(
                Continuation<Void, Any?> { _ ->
                  observer?.onSuccess(filePath)
                  // The observer gets the directory, not the archive. With Bolts onSuccess, a
                  // failure in the background task skips this step, so the observer hears nothing.
                  null
                }, Task.UI_THREAD_EXECUTOR
            )
      } else {
        observer?.onError("filePath or fileName is null")
      }
    }

    override fun onError(taskId: Long, error: String, downloaded: Long, total: Long) {
      observer.onError(error)
    }

    override fun onCancel(taskId: Long) {
      // The numeric task id is handed on as text.
      observer.onCancel(taskId.toString())
    }

    // Unpacks the downloaded archive into filePath, then removes the archive
    private class DeleteFileTask(private val filePath: String, private val fileName: String?) : Callable<Void> {

      override fun call(): Void? {
        return execute()
      }

      fun execute(): Void? {
        val zipFileFullPath: String = filePath + fileName
        VideoUtil.unzip(zipFileFullPath, filePath)
        val file = File(zipFileFullPath)
        if (file.exists()) {
          file.delete()
        }
        return null
      }
    }
  }
}
