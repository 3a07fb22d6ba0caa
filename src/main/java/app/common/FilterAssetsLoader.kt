/*
 * Downloads filter asset archives, unpacks them, fills in each item's filter info and saves the
 * item as an XML file beside the archive. downloadAll wraps each item in an Observable from
 * createObservable, turns failures into empty streams, and concatenates them so downloads run one
 * after another on the IO scheduler. The caller's DownloadCallback then fires on the main thread.
 * download builds a request from the item's URL and starts it through DownloadManager. On success
 * it unzips on a background Bolts task, then updates the item on the UI thread.
 */
package app.common

import android.annotation.SuppressLint
import android.text.TextUtils
import app.common.DownloadTypes.DownloadObserver
import bolts.Continuation
import bolts.Task
import com.bilibili.bbq.editor.material.download.DownloadListenerAdapter
import com.bilibili.bbq.editor.material.download.DownloadManager
import com.bilibili.bbq.editor.material.download.DownloadRequest
import com.bilibili.bbq.editor.utils.FilterListXml
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterAssetInstaller
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterTypeChecker
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListItem
import java.io.File
import java.util.concurrent.Callable
import tv.danmaku.android.log.BLog
import app.common.EditorUtils as VideoUtil
import io.reactivex.Observable as RxObservable
import io.reactivex.ObservableOnSubscribe as ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers as IoScheduler

object FilterAssetsLoader : BaseDownloader() {

    /**
     * Each archive gets its own folder under the fx cache dir, named from the URL's file name with
     * the extension stripped; the trailing slash lets a file name be appended directly.
     */
    override fun getDirectory(url: String): String {
        return VideoUtil.getFxCacheDir() +
                VideoUtil.stripExtension(VideoUtil.getFileName(url)) + "/"
    }

    override fun getFileName(url: String): String {
        return VideoUtil.getFileName(url)
    }

    /**
     * An empty URL is rejected by reporting an error to the observer and returning false, and
     * download then returns without starting a request.
     */
    override fun validateUrl(url: String, observer: DownloadObserver): Boolean {
        return if (url.isEmpty()) {
            observer.onError(url)
            false
        } else true
    }

    /**
     * Read-only access to the private TAG, used as the log tag by the observer built in
     * createObservable and by the UI-thread step in download.
     */
    val tag: String
        get() = TAG




    /**
     * concat subscribes to the next Observable only after the previous one completes, so downloads
     * run strictly in sequence. A failed item yields an empty stream from downloadOrEmpty, so the
     * chain moves on instead of stopping. onComplete reaches the callback on the main thread once
     * every item has finished or failed, and an empty list completes at once.
     */
    @SuppressLint("CheckResult")
    fun downloadAll(filterList : MutableList<FilterListItem>, onFilterDownloadCallBack: DownloadCallback) {
        val downloadStrList : MutableList<RxObservable<String>> = arrayListOf()
        for (i in filterList){
            downloadOrEmpty(i)?.apply { downloadStrList.add(this) }
        }


        RxObservable
            .concat(downloadStrList) //在IO线程执行
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(Consumer<String> { },
                Consumer<Throwable> {
                    // Reached only by errors that escape the per-item fallback; in that case the
                    // callback's onComplete is not called.
                    BLog.e("FilterDownloadHelp", "出现异常")
                },
                Action {
                    BLog.e("FilterDownloadHelp","请求完成")
                    onFilterDownloadCallBack.onComplete()                }
            )

    }


    /**
     * Notified once, on the main thread, when downloadAll has worked through its whole list.
     */
    interface DownloadCallback{
        fun onComplete()
    }


    /**
     * Swaps any error, cancels included, for an empty stream so one bad item does not end the
     * batch; the returned value is never actually null.
     */
    private fun downloadOrEmpty(filterItem: FilterListItem): RxObservable<String>?{


        return  createObservable(filterItem)
            .onErrorResumeNext(RxObservable.empty())

    }



    /**
     * 下载单个滤镜
     */
    fun createObservable(filterListItem: FilterListItem): RxObservable<String> {

        //利用subscriber返回原始Observable
       return RxObservable.create(
            ObservableSource<String> {subscriber->
                download(filterListItem, object :
                    DownloadObserver {

                    override fun onSuccess(dir: String) {
                        BLog.e(tag, "dir=$dir")
                        // Emitting the directory and completing is what lets concat start the next
                        // item.
                        subscriber.onNext(dir)
                        subscriber.onComplete()//完成观察者动作
                    }

                    override fun onProgress(progress: Int) {
                        BLog.e(tag, "progress=$progress")
                    }

                    // Download failures become Observable errors; an exception thrown by download
                    // itself, such as one from a null filterUrl, is also delivered as an error by
                    // create.
                    override fun onError(message: String) {
                        BLog.e(tag, "message=$message")
                        subscriber.onError(Throwable(message))
                    }

                    // Cancels are turned into errors whose message is "cancel" followed by the
                    // text passed in.
                    override fun onCancel(url: String) {
                        BLog.e(tag, "url=$url")
                        subscriber.onError(Throwable("cancel$url"))
                    }
                })
            })

    }

    fun download(filterListItem: FilterListItem,
                          downloadObserver: DownloadObserver
    ) {

        // filterUrl is force-unwrapped below, so a null URL throws before validateUrl runs.
        val url = filterListItem.filterUrl

        if (!validateUrl(url!!, downloadObserver)) return

        val downloadDirectory = getDirectory(url)
        val fileName = getFileName(url)
        // The request targets the per-URL folder from getDirectory and the URL's file name.
        val request = DownloadRequest.Builder()
                .setDirectory(downloadDirectory)
                .setFileName(fileName)
                .setUrl(url)
                .build()
        // Listener callbacks are translated into DownloadObserver calls; startTask at the end
        // starts the request by its taskId.
        DownloadManager.startDownload(request, object : DownloadListenerAdapter() {
            override fun onProgress(
                    taskId: Long, rate: Float, bytesWritten: Long,
                    totalBytesExpectedToWrite: Long, percent: Int
            ) {
                downloadObserver.onProgress(percent)
            }

            override fun onSuccess(
                    taskId: Long, filePath: String?,
                    fileName: String?
            ) {


                // Without both parts the archive path cannot be built, so the error is reported
                // and no unzip is attempted.
                if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
                    downloadObserver.onError("filePath or fileName is null")
                    return
                }
                //下载完成后创建xml，方便使用

                Task.callInBackground(Callable<Any?> {

                    // The archive path is filePath and fileName joined with no separator, so
                    // filePath must already end in one; the archive is unpacked into filePath
                    // itself.
                    val downloadFile = filePath + fileName
                    VideoUtil.unzip(downloadFile, filePath)
                    val xmlFileName = "$downloadFile.xml"

                    val downloadFileDir = File(downloadFile)
                    if (downloadFileDir.exists()) {
                        //unzip来的原始文件，删除后只保留videofx后缀文件
                        downloadFileDir.delete()
                    }



                   null

                }).onSuccess(Continuation<Any?, Any?> {
                    //将filterItem转成xml

                    filterListItem?.apply {
                        downLoadStatus = 5
                        filterFileStatus = 1

                        var filterInfo =filterListItem?.filterInfo

                        // filterType is force-unwrapped; a null there throws inside this
                        // continuation and faults the task, so continueWith below reports it.
                        // VideoFx filters take their path and lic from the unpacked .videofx and
                        // .lic files and their id from installAssetPackage.
                        if (FilterTypeChecker.isVideoFx(filterListItem?.filterInfo?.filterType!!)) {

                                //滤镜只获取.videofx后缀文件
                                val videofxFileDir =VideoUtil.findFileWithSuffix(filePath, ".videofx")
                                val licFileDir = VideoUtil.findFileWithSuffix(filePath, ".lic")
                                //配置videofx
                                filterInfo?.filter_path = (videofxFileDir)
                                //配置lic
                                filterInfo?.filter_lic = (licFileDir)
                                //加载videofx
                                filterInfo?.filter_id = (FilterAssetInstaller.installAssetPackage(filterInfo?.filter_path, filterInfo?.filter_lic))
                        } else {

                                // Any other filter type points at the unpacked .png, with an empty
                                // lic and the fixed id "Lut".
                                filterInfo?.filter_path = VideoUtil.findFileWithSuffix(filePath, ".png")
                                filterInfo?.filter_lic = ""
                                filterInfo?.filter_id = "Lut"

                        }

                        BLog.e(FilterAssetsLoader.tag, "filterInfo=$filterInfo")

                        // For example, filePath /cache/foo/ and fileName foo.zip give
                        // /cache/foo/foo.zip.xml.
                        val xmlFileName = filePath + fileName + ".xml"
                        //保存下xml
                        FilterListXml.saveFilterList(xmlFileName, filterListItem)
                    }



                    // Success is reported only after the XML is saved, and the observer receives
                    // the unpack folder, not the archive.
                    downloadObserver.onSuccess(filePath ?: "")

                    null

                }, Task.UI_THREAD_EXECUTOR).continueWith(Continuation<Any?, Any?> { t ->
                    if (t.isFaulted) {
                        // A fault from the unzip task skips the onSuccess step and arrives here,
                        // as does one thrown in that step, so both reach onError; a null message
                        // becomes an empty string.
                        downloadObserver.onError(t.error?.message ?: "")
                    }
                    null
                }, Task.UI_THREAD_EXECUTOR)
            }

            override fun onError(
                    taskId: Long, message: String?, code: Long,
                    extra: Long
            ) {
                // A null message is passed on as an empty string.
                downloadObserver.onError(message ?: "")
            }

            override fun onCancel(taskId: Long) {
                // The numeric task id is passed on as text, which createObservable wraps into a
                // cancel error.
                downloadObserver.onCancel(taskId.toString() + "")
            }
        })
        // Starts the request registered by startDownload above, using the taskId the built request
        // carries.
        DownloadManager.startTask(request.taskId)

    }



    private val TAG: String = "FilterAssetsLoader"


}
