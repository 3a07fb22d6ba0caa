/*
 * Keeps the sticker item list and takes a downloaded sticker archive through to an installed asset
 * package. onDownloadSuccess unpacks the archive under the editor sticker directory and finds the
 * .animatedsticker and .lic files. It then matches the item whose fx sticker downloadUrl equals
 * the URL, records the paths and installs the package through the engine's asset package manager.
 * Change listeners receive onDismiss after items are added or a download is processed. Apply
 * listeners are told only when an install succeeds with notify set.
 */
package com.bilibili.bbq.editor.videoeditor.sticker.loader

import com.bilibili.qing.R

import android.content.Context
import android.text.TextUtils

import app.common.CollectionUtils
import app.common.DismissListener
import app.common.EditStickerPresenter
import app.common.ToastUtils
import app.common.VideoEngine
import app.common.EditorUtils as VideoUtil

import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem
import com.meicam.sdk.NvsAssetPackageManager

import tv.danmaku.android.log.BLog

class StickerItemProvider(context: Context, private var loadCallback: EditStickerPresenter?) {
    interface OnStickerApplyListener {
        fun onStickerApplied(item: EditStickerItem)
    }

    private val tag = "StickerItemProvider"
    private val stickerConfigPath = "sticker/sticker.json"
    private val stickerDir = "sticker" // sticker path
    private val fileIdKey = "file_id" // file id
    private val assetPathKey = "asset_path" // asset path
    private val assetLicPathKey = "asset_lic_path" // asset lic path
    private val idKey = "id" // id

    /**
     * addAll does not remove duplicates, and findItemByUrl returns the first item whose
     * downloadUrl matches.
     */
    val mItemList: ArrayList<EditStickerItem> by lazy { ArrayList<EditStickerItem>() }
    private val listeners = mutableListOf<DismissListener>()
    private val applyListeners = mutableListOf<OnStickerApplyListener>()

    init {
        setLoadingState(context)
    }

    /**
     * Tells the presenter at construction time that stickers are loading. Nothing happens if the
     * presenter is null.
     */
    private fun setLoadingState(context: Context) {
        loadCallback?.loadStickers(true, false, 1)
    }

    fun addStickerItems(list: List<EditStickerItem>) {
        mItemList.addAll(list)
        notifyListeners()
    }

    private fun installStickerPackage(context: Context, manager: NvsAssetPackageManager, item: EditStickerItem, notify: Boolean) {
        val retVal = StringBuilder()
        val editFxSticker = item.editFxSticker
        // 3: animated sticker package; 0: installed, 2: already installed
        val result = manager.installAssetPackage(editFxSticker?.filePath, editFxSticker?.licPath, 3, true, retVal)
        // On success, retVal holds the installed package id, which becomes fxId. Apply listeners
        // run before downloadStatus becomes 8, so they still see the previous status.
        if (result == 0 || result == 2) {
            editFxSticker?.fxId = retVal.toString()
            if (notify && CollectionUtils.isNotEmpty(applyListeners)) {
                for (listener in applyListeners) {
                    listener.onStickerApplied(item)
                }
            }
            item.downloadStatus = 8
        } else {
            // On failure, fxId is emptied, the user sees a toast and downloadStatus becomes 16.
            editFxSticker?.fxId = ""
            ToastUtils.showToast(context, R.string.edit_apply_sticker_failed_msg)
            item.downloadStatus = 16
        }
    }

    fun onDownloadSuccess(context: Context, url: String) {
        BLog.e(tag, "onDownloadSuccess $url")
        // An empty URL or an empty sticker directory ends processing quietly, with no toast and no
        // notification.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(VideoUtil.getEditorStickerDir(context))) {
            return
        }

        val filename = VideoUtil.getFileName(url)
        val dirName = VideoUtil.stripExtension(filename)
        // For a file name f, the archive is read from stickerDir + stripExtension(f) + "/" + f and
        // extracted into that same folder.
        val unzipRealDir = VideoUtil.getEditorStickerDir(context) + dirName + "/"
        VideoUtil.unzip(unzipRealDir + filename, unzipRealDir)
        val filePath = VideoUtil.findFileBySuffix(unzipRealDir, ".animatedsticker")
        val licPath = VideoUtil.findFileBySuffix(unzipRealDir, ".lic")
        // Only the .animatedsticker file is required. An empty licPath is still stored and passed
        // to the installer.
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(context, R.string.edit_apply_sticker_failed_msg)
            BLog.e(tag, "sticker file not found after unzip")
        } else {
            // If no item has this URL, the files stay unpacked but nothing is installed or
            // notified.
            val item = findItemByUrl(url)
            if (item != null) {
                item.editFxSticker?.filePath = filePath
                item.editFxSticker?.licPath = licPath
                item.fileStatus = 1
                installItem(context, item, true)
                // Runs after installItem whatever the install result was.
                notifyListeners()
            }
        }
    }

    fun findItemByUrl(url: String): EditStickerItem? {
        for (item in mItemList) {
            if (item.editFxSticker != null && url == item.editFxSticker!!.downloadUrl) {
                return item
            }
        }
        return null
    }

    private fun installItem(context: Context, item: EditStickerItem, notify: Boolean) {
        // When the engine or its manager is null, installing is skipped silently. The item keeps
        // fileStatus 1 and its old downloadStatus.
        var manager = VideoEngine.getInstance()?.assetPackageManager
        if (manager != null) {
            installStickerPackage(context, manager, item, notify)
        }
    }

    fun addChangeListener(listener: DismissListener) {
        // Uses equals to ignore a listener that is already registered, so each listener is called
        // once per notification.
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun addApplyListener(listener: OnStickerApplyListener) {
        if (!applyListeners.contains(listener))
            applyListeners.add(listener)
    }

    /**
     * onDismiss serves here as a general change signal for the item list.
     */
    fun notifyListeners() {
        for (listener in listeners) {
            listener.onDismiss()
        }
    }

}
