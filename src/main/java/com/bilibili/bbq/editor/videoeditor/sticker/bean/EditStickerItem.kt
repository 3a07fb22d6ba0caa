package com.bilibili.bbq.editor.videoeditor.sticker.bean

import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

import java.io.Serializable

class EditStickerItem() : Serializable {
    /**
     * fx 贴纸
     */
    var mEditFxSticker: EditFxSticker? = null
    /**
     * 优先级
     */
    private var mPriority: Int = 0
    /**
     * download 下载状态
     */
    var mDownloadStatus: Int = 0

    /**
     * 文件状态
     */
    var mFileStatus: Int = 0

    /**
     * 贴纸类型
     */
    var mStickerType: Int = 0
        /**
         * Stays 0 unless the resource constructor sets it to 1.
         */
        private set

    companion object {}

    /**
     * Starts with download status -1 and file status 2. StickerItemProvider later sets file status
     * 1 after unzip, and download status 8 or 16 after install.
     */
    constructor(resourceBean: ResourceBean) : this() {
        this.mEditFxSticker = EditFxSticker(resourceBean)
        this.mDownloadStatus = -1
        this.mFileStatus = 2
        this.mStickerType = 1
    }

    override fun toString(): String {
        return "EditStickerItem(mEditFxSticker=$mEditFxSticker, mPriority=$mPriority, mDownloadStatus=$mDownloadStatus, mFileStatus=$mFileStatus, mStickerType=$mStickerType)"
    }
}
