/*
 * Converts music records between BgmBean and AudioRes, builds cache file names and paths, and
 * downloads a track into a cache folder. downloadBgm is the entry point: it checks its arguments,
 * runs the storage request task, and then, on the UI thread, either reports an existing file whose
 * byte length matches the expected size through onFileReady, or deletes the mismatched file and
 * shows a non-cancelable progress dialog. The dialog's onStart calls downloadBgmWithDialog, which
 * queues and starts a DownloadManager task and forwards progress, success, error and cancel to the
 * Callback. On error or cancel it deletes the partial file.
 */
package app.common

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import bolts.Continuation
import bolts.Task
import com.bilibili.bbq.baseui.widget.dialog.DownloadProgressDialog
import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.bgm.bean.BgmBean
import java.io.File
import tv.danmaku.android.log.BLog
import app.common.EditorUtils as VideoUtil

object BgmUtil {
    /**
     * Null in gives null out. Name and singer go through ColorTagUtil.retrieveOriginText, and
     * duration is multiplied by 1000, so a bean duration of 30 becomes 30000.
     */
    fun toAudioRes(data: BgmBean?): AudioRes? {
        return data?.let { bean ->
            AudioRes().also { audioRes ->
                audioRes.bgmId = bean.muid
                audioRes.name = ColorTagUtil.retrieveOriginText(bean.name)
                audioRes.singer = ColorTagUtil.retrieveOriginText(bean.singer)
                audioRes.cover = bean.cover
                audioRes.duration = bean.duration * 1000
            }
        }
    }

    /**
     * Reverse of toAudioRes, except that name and singer are copied as they are. Duration is
     * divided by 1000, so 30000 becomes 30.
     */
    fun toBgmBean(data: AudioRes?): BgmBean? {
        return data?.let { audioRes ->
            BgmBean().also { bean ->
                bean.muid = audioRes.bgmId
                bean.name = audioRes.name
                bean.singer = audioRes.singer
                bean.cover = audioRes.cover
                bean.duration = (audioRes.duration / 1000)
            }
        }
    }

    /**
     * Returns "" when either part is empty or building the absolute path throws, so callers test
     * for "" instead of catching an exception.
     */
    fun getFilePath(folderPath: String, fileName: String): String {
        return if (folderPath.isNullOrEmpty() || fileName.isNullOrEmpty()) {
            ""
        } else {
            try {
                File(folderPath, fileName).absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }

    /**
     * Strips color tags, replaces each path separator with "&" so a slash in the title does not
     * split the path, passes the result through translateName and appends ".mp3". For example,
     * "A/B" becomes the translated form of "A&B" plus ".mp3". Null or empty input gives "", and
     * the !! throws if translateName returns null.
     */
    fun getBgmFileName(bgmName: String?): String {
        return if (!bgmName.isNullOrEmpty()) {
            bgmName
                    .let {
                        ColorTagUtil
                                .retrieveOriginText(it)
                                .replace(
                                        File.separator
                                                .toRegex(),
                                        "&"
                                )
                    }
                    .let { trimFileName ->
                        VideoUtil.translateName(trimFileName)!!
                    }
                    .let {
                        "${it}.mp3"
                    }
        } else {
            ""
        }
    }

    /**
     * Wraps the music directory path that EditorUtils gives for the app context held by
     * ForegroundTracker; nothing here creates the directory.
     */
    fun getBgmDir(): File {
        return File(
                VideoUtil
                        .getMusicDir(ForegroundTracker.getAppContext())
        )
    }

    /**
     * Deletes depth first, so children are removed before their parent, because File.delete fails
     * on a non-empty directory. Null is ignored, a null listFiles result skips the loop, and
     * delete results are never checked.
     */
    fun deleteRecursively(f: File?) {
        if (null == f) {
            return
        }
        if (f.isDirectory) {
            f
                    .listFiles()
                    ?.forEach { child ->
                        deleteRecursively(child)
                        child.delete()
                    }
        }

        f.delete()
    }

    fun downloadBgm(
            activity: FragmentActivity?,
            downloadUrl: String,
            bgmCachePath: String,
            bgmFileName: String,
            bgmFileSize: String,
            bgmDownloadCallback: Callback?
    ) {
        BLog.ifmt(
                TAG,
                "downloadBgm...downloadUrl=%s, bgmCachePath=%s, bgmFileName=%s, callback=%s",
                downloadUrl,
                bgmCachePath,
                bgmFileName,
                bgmDownloadCallback
        )

        // Any missing argument fails at once through onError, before the permission request, and
        // no dialog is shown. bgmFileSize is the expected byte length written as a decimal string.
        if (null == activity
                || downloadUrl.isNullOrEmpty()
                || bgmCachePath.isNullOrEmpty()
                || bgmFileName.isNullOrEmpty()
                || bgmFileSize.isNullOrEmpty()) {
            bgmDownloadCallback?.onError(Exception("params error"))
            return
        }

        // 请求权限
        activity
                .let { PermissionUtils2.requestStorageForActivity(it) }
                .continueWith(
                        Continuation { task ->
                            if (task.isCancelled || task.isFaulted) {
                                // A cancelled or faulted permission task is treated as a denial.
                                // The continuation runs on UI_THREAD_EXECUTOR, so these callbacks
                                // and the dialog below run on the main thread.
                                BLog.dfmt(TAG, "failed to grant external permissions")
                                bgmDownloadCallback?.onError(
                                        Exception("failed to grant external permissions")
                                )
                            } else {
                                BLog.dfmt(TAG, "granted external permissions successfully")
                                // 检测BGM资源
                                File(bgmCachePath, bgmFileName)
                                        .let { bgmFile ->
                                            if (bgmFile.exists()
                                                    && bgmFile.length() > 0
                                                    && bgmFile
                                                            .length()
                                                            .toString() == bgmFileSize
                                            ) {
                                                // A cached file is reused only if it exists, is
                                                // non-empty and its length matches bgmFileSize as
                                                // text. For example, 123456 bytes matches "123456"
                                                // but not "123,456". On a match, onFileReady fires
                                                // and no download starts.
                                                BLog.dfmt(
                                                        TAG,
                                                        "isFileExists...bgmFile=%s",
                                                        bgmFile
                                                )
                                                bgmDownloadCallback?.onFileReady(bgmFile)
                                            } else {
                                                // A non-empty file with the wrong size is deleted
                                                // before the new download; a missing or empty file
                                                // is not deleted here.
                                                if (bgmFile.length() > 0) {
                                                    // 删除大小不符的旧文件
                                                    deleteRecursively(
                                                            bgmFile
                                                    )
                                                }
                                                // download
                                                showDownloadDialog(
                                                        activity,
                                                        downloadUrl,
                                                        bgmCachePath,
                                                        bgmFileName,
                                                        bgmDownloadCallback
                                                )
                                            }
                                        }
                            }

                            // The continuation's result is not used, so it returns null.
                            null
                        },
                        Task.UI_THREAD_EXECUTOR
                )
    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so committing after the activity saved its
     * state does not throw. The listener set below starts the download from the dialog's onStart,
     * not from this method.
     */
    private fun showDownloadDialog(
            activity: FragmentActivity?,
            downloadUrl: String,
            bgmCachePath: String,
            bgmFileName: String,
            bgmDownloadCallback: Callback?
    ) {
        BLog.dfmt(
                TAG,
                "showDownloadBgmDialog....activity=%s, downloadUrl=%s, bgmCachePath=%s, bgmFileName=%s, callback=%s",
                activity,
                downloadUrl,
                bgmCachePath,
                bgmFileName,
                bgmDownloadCallback
        )
        // dialog
        val downloadDialog = DownloadProgressDialog()
        downloadDialog.setLayoutResId(R.layout.bbq_view_download_dialog)
        downloadDialog.let {
            val bundle = Bundle()
            it.setArguments(bundle)
            // setCancelable(false) stops back-press and outside-touch dismissal, so the dialog
            // ends only through the listener or the download callbacks.
            it.setCancelable(false)

            // With a null activity or fragment manager the dialog is never added.
            activity?.supportFragmentManager?.beginTransaction()?.let { fragmentTransaction ->
                // 显示dialog
                fragmentTransaction.add(downloadDialog, "DownloadBgm")?.commitAllowingStateLoss()
            }

            it.setProgressListener(
                    object : DownloadProgressDialog.ProgressListener {
                        override fun onStart() {
                            // 下载bgm资源
                            downloadBgmWithDialog(
                                    downloadDialog,
                                    downloadUrl,
                                    bgmCachePath,
                                    bgmFileName,
                                    bgmDownloadCallback
                            )
                        }

                        // User cancel dismisses the dialog, deletes the partial file and cancels
                        // the task; this path does not call the Callback itself.
                        override fun onCancel(downloadProgressDialog: DownloadProgressDialog) {
                            downloadProgressDialog.dismissAllowingStateLoss()
                            // 删除已经下载的bgm file
                            cancelDownloadFile(
                                    downloadUrl,
                                    bgmCachePath,
                                    bgmFileName
                            )
                        }
                    }
            )
        }
    }

    /**
     * Accepts a null dialog, in which case only the Callback sees progress. Blank arguments make
     * it return without any callback. The listener is attached by addTask before startTasks, so it
     * is in place when the task starts.
     */
    fun downloadBgmWithDialog(
            downloadDialog: DownloadProgressDialog?,
            downloadUrl: String,
            bgmCachePath: String,
            bgmFileName: String,
            bgmDownloadCallback: Callback?
    ) {
        BLog.ifmt(
                TAG,
                "downloadBgm...downloadUrl=%s, bgmCachePath=%s, bgmFileName=%s, callback=%s",
                downloadUrl,
                bgmCachePath,
                bgmFileName,
                bgmDownloadCallback
        )

        if (!downloadUrl.isNullOrEmpty()
                && !bgmCachePath.isNullOrEmpty()
                && !bgmFileName.isNullOrEmpty()) {
            DownloadManager
                    .getInstance()
                    .addTask(
                            downloadUrl,
                            bgmCachePath,
                            bgmFileName,
                            object : DownloadListener {
                                // Dismisses the dialog, then passes the file at
                                // bgmCachePath/bgmFileName to onSuccess; the file's size is not
                                // checked here.
                                override fun onSuccess() {
                                    BLog.vfmt(TAG, "downloadBgm...onSuccess")
                                    downloadDialog?.dismissAllowingStateLoss()
                                    File(bgmCachePath, bgmFileName)
                                            .also { bgmFile ->
                                                bgmDownloadCallback?.onSuccess(bgmFile)
                                            }
                                }

                                override fun onProgress(progress: Int) {
                                    BLog.vfmt(
                                            TAG,
                                            "downloadBgm...onProgress...progress=%s",
                                            progress
                                    )
                                    // The same progress value goes to the dialog and to the
                                    // Callback.
                                    downloadDialog?.setProgress(progress)
                                    bgmDownloadCallback?.onProgress(progress)
                                }

                                // Error and cancel follow the same order: dismiss, delete the
                                // partial file and cancel the task, then notify the Callback.
                                override fun onError() {
                                    BLog.vfmt(TAG, "downloadBgm...onFailed")
                                    downloadDialog?.dismissAllowingStateLoss()
                                    // 删除已经下载的bgm file
                                    cancelDownloadFile(
                                            downloadUrl,
                                            bgmCachePath,
                                            bgmFileName
                                    )
                                    bgmDownloadCallback?.onError(Exception("download failed"))
                                }

                                override fun onCancel() {
                                    BLog.vfmt(TAG, "downloadBgm...onCanceled")
                                    downloadDialog?.dismissAllowingStateLoss()
                                    // 删除已经下载的bgm file
                                    cancelDownloadFile(
                                            downloadUrl,
                                            bgmCachePath,
                                            bgmFileName
                                    )
                                    bgmDownloadCallback?.onCancel()
                                }

                                // Pausing only logs: the dialog stays open and the Callback gets
                                // nothing.
                                override fun onPaused() {
                                    BLog.vfmt(TAG, "downloadBgm...onPaused")
                                }
                            }
                    )
            DownloadManager.getInstance().startTasks(downloadUrl)
        }
    }

    /**
     * Deletes the target file first, then cancels the task. Any exception from either step is
     * printed and swallowed, so this cleanup never throws into the listeners that call it.
     */
    private fun cancelDownloadFile(
            downloadUrl: String,
            bgmCachePath: String,
            bgmFileName: String
    ) {
        try {
            File(bgmCachePath, bgmFileName)
                    .also {
                        deleteRecursively(it)
                    }
            // 取消下载bgm
            DownloadManager.getInstance().cancelTask(downloadUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps specific numeric codes to fixed messages for display; any other code, including 0, gets
     * the generic fallback message.
     */
    fun getErrorMessage(code: Int): String {
        return when (code) {
            72010020 -> {
                "未明确定义受限"
            }
            72010021 -> {
                "权益余额不足"
            }
            72010022 -> {
                "没有权益"
            }
            72010023 -> {
                "不是会员"
            }
            72010024 -> {
                "当前地区受限"
            }
            72010026 -> {
                "会员受限"
            }
            72010027 -> {
                "版权受限"
            }
            72010081 -> {
                "资源地域限制"
            }
            7201006 -> {
                "音频未找到"
            }
            7201007 -> {
                "没有有效的url"
            }
            7201008 -> {
                "资源已下架"
            }
            else -> {
                "网络开小差了，稍后重试下~"
            }
        }
    }

    /**
     * onFileReady means a cached file was reused with no download, and onSuccess means a fresh
     * download finished. onError gets a plain Exception whose message names the failing step:
     * params, permission or download.
     */
    interface Callback {
        fun onFileReady(file: File)

        fun onSuccess(file: File)

        fun onProgress(percentage: Int)

        fun onError(e: Throwable)

        fun onCancel()
    }

    private const val TAG: String = "BgmUtil"
}
