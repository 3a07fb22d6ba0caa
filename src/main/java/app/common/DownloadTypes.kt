/*
 * Declares the callback contract that asset loaders use to report download outcomes.
 */
package app.common

interface DownloadTypes {

    companion object

    interface DownloadObserver {
        fun onSuccess(filePath: String)
        fun onProgress(percent: Int)
        fun onError(message: String)
        fun onCancel(taskId: String)
    }
}
