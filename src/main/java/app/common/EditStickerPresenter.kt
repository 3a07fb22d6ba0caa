/*
 * Pages sticker resources from MaterialApi into the view and marks the ones whose packages already
 * sit in the local sticker directory. loadStickers skips the request while one is running or after
 * the last page, unless refreshing. Its callback updates loading, hasMore and page, flattens the
 * category map into EditStickerItems and passes them to the view. Before that, scanLocalStickers
 * installs each valid package it finds on disk, and items with a matching fileId copy that
 * package's download data.
 */
package app.common

import android.content.Context
import android.text.TextUtils
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditFxSticker
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem
import com.meicam.sdk.NvsAssetPackageManager
import java.io.File
import app.common.EditorUtils as VideoUtil

class EditStickerPresenter : app.common.StickerContract.StickerPresenterBase() {
    private var loading = false
    private var type: Int = 0
    private var page = 0
    private var TAG: String = "EditerStickerPresenter"
    private var hasMore = true
    private var pageSize = 30

    /**
     * Returns true when the request is skipped, after giving the view a null list; returns false
     * once a request starts, and its result arrives later through the callback.
     */
    fun loadStickers(refresh: Boolean, showErrorView: Boolean, type: Int): Boolean {
        if (loading || (!hasMore && !refresh)) {
            value!!.showStickers(refresh, null)
            return true
        }
        loading = true
        this.type = type
        // A refresh restarts paging from 0 even when hasMore is false; on success the returned
        // newPage replaces page.
        if (refresh) {
            page = 0
        }
        MaterialApi.loadPageWithOffset(type, pageSize, page, object : MaterialApi.MaterialCallback {
            override fun onLoaded(data: List<MaterialInfo.CategoryBean>?, materials: HashMap<MaterialInfo.CategoryBean, List<ResourceBean>>, newPage: Int, state: Int) {
                loading = false
                // Only state 1 keeps paging open; any other state makes later non-refresh calls
                // return early.
                hasMore = state == 1
                page = newPage
                // On an empty result only a refresh shows the empty view; the check below can
                // still call showNoMoreData.
                if (CollectionUtils.isEmpty(materials)) {
                    if (refresh) {
                        value!!.showEmptyView()
                    }
                    //continue to show no more data
                } else {
                    val resourceBeans = arrayListOf<ResourceBean>()
                    // Resources from all categories are merged in map iteration order; the
                    // category beans themselves are not passed on.
                    materials.forEach {
                        resourceBeans.addAll(it.value)
                    }
                    val stickerItems = resourceBeans.toStickerItems()

                    // Without a host context the items are shown without being marked from local
                    // files.
                    value.getHostContext()?.let {
                        it.markDownloadedStickers(stickerItems)
                    }
                    value!!.showStickers(refresh, stickerItems)
                }


                if (!hasMore) {
                    value!!.showNoMoreData()
                }
            }

            override fun onError(error: Throwable) {
                loading = false
                value!!.showError(showErrorView, error.localizedMessage)
            }
        })
        return false
    }

    private fun List<ResourceBean>.toStickerItems(): ArrayList<EditStickerItem> {
        val items = arrayListOf<EditStickerItem>()
        this.forEach {
            items.add(EditStickerItem(it))
        }
        return items
    }

    /**
     * The disk is scanned once per call, then items are matched by fileId; items with an empty or
     * missing fileId are never marked.
     */
    private fun Context.markDownloadedStickers(items: List<EditStickerItem>) {
        val downloadedStickerItems: Map<String?, EditStickerItem?> = scanLocalStickers(this)
        for (item in items) {
            val id: String? = item.editFxSticker?.fileId
            val downloadedSticker = downloadedStickerItems[id]
            if (!TextUtils.isEmpty(id) && downloadedSticker != null) {
                // Sets the same downloadStatus value that a successful install sets.
                item.fileStatus = 1
                item.downloadStatus = 8
                downloadedSticker.editFxSticker?.let { item.editFxSticker?.updateDownload(it) }
            }
        }
    }

    private fun scanLocalStickers(context: Context): Map<String?, EditStickerItem?> {
        val infos: MutableMap<String?, EditStickerItem?> = HashMap()
        var dir: File? = null
        // A NullPointerException from the directory lookup is printed and treated as no directory,
        // so the map comes back empty.
        try {
            dir = File(VideoUtil.getEditorStickerDir(context))
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        if (dir == null || !dir.exists()) {
            return infos
        }
        val files = dir.listFiles()
        if (files == null || files.size <= 0) {
            return infos
        }
        for (file in files) {
            if (!file.isDirectory) {
                continue
            }
            val succFiles = file.listFiles() ?: continue
            val sticker = EditFxSticker()
            sticker.fileId = VideoUtil.stripDirectory(file.path)
            // If a folder holds several files with the same extension, the last one listed wins.
            for (succFile in succFiles) {
                val filePath = succFile.name
                if (filePath.endsWith(".animatedsticker")) {
                    sticker.filePath = succFile.path
                } else if (filePath.endsWith(".lic")) {
                    sticker.licPath = succFile.path
                }
            }
            // Only stickers that pass validate() are installed and added. Installing happens
            // during the scan, so every load that has a context installs each valid local package
            // again.
            if (sticker.validate()) {
                val item = EditStickerItem()
                item.editFxSticker = sticker
                installStickerItem(context, item, false)
                infos[sticker.fileId!!] = item
            }
        }
        return infos
    }


    /**
     * Does nothing when the engine instance or its package manager is missing, which leaves fxId
     * and downloadStatus unchanged.
     */
    private fun installStickerItem(context: Context, info: EditStickerItem, checkFxId: Boolean) {
        val videoEngine = VideoEngine.getInstance()
        if (videoEngine != null) {
            val manager = videoEngine.assetPackageManager
            if (manager != null) {
                installStickerPackage(context, manager, info, checkFxId)
            }
        }
    }

    private fun installStickerPackage(context: Context,
                                      manager: NvsAssetPackageManager, data: EditStickerItem, checkFxId: Boolean) {
        val packageId = StringBuilder()
        val editFxSticker = data.editFxSticker
        val packagePath = editFxSticker?.filePath
        val licPath = editFxSticker?.licPath
        // The manager fills packageId, and the code below treats return values 0 and 2 as success.
        val retValue = manager.installAssetPackage(packagePath, licPath, 3, true, packageId)
        if (retValue != 0 && retValue != 2) {
            editFxSticker?.fxId = ""
            ToastUtils.showToast(context, R.string.edit_apply_sticker_failed_msg)
            data.downloadStatus = 16
        } else {
            editFxSticker?.fxId = packageId.toString()
            data.downloadStatus = 8
        }
    }

}
