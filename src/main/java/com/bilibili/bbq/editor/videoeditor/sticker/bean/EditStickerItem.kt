/*
 * Describes one sticker entry: the fx or customized sticker it carries, plus download status, file
 * status and sticker type. The no-arg constructor leaves every number at 0 and both stickers null.
 * StickerItemProvider later sets fileStatus 1 and downloadStatus 8 or 16 as the package is
 * unpacked and installed.
 */
package com.bilibili.bbq.editor.videoeditor.sticker.bean

import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.customize.EditCustomizeSticker
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

import java.io.Serializable

class EditStickerItem() : Serializable {
    /**
     * fx 贴纸
     */
    var editFxSticker: EditFxSticker? = null
    var editCustomizeSticker: EditCustomizeSticker? = null
    /**
     * 优先级
     */
    private var mPriority: Int = 0
    /**
     * download 下载状态
     */
    var downloadStatus: Int = 0

    /**
     * 文件状态
     */
    var fileStatus: Int = 0

    /**
     * 贴纸类型
     */
    var stickerType: Int = 0
        /**
         * Only this class sets the type. The ResourceBean constructor sets it to 1, and it stays 0
         * otherwise.
         */
        private set

    companion object {}

    /**
     * Marks a fresh catalogue entry: download status -1, file status 2, and an fx sticker built
     * from the bean.
     */
    constructor(resourceBean: ResourceBean) : this() {
        this.editFxSticker = EditFxSticker(resourceBean)
        this.downloadStatus = -1
        this.fileStatus = 2
        this.stickerType = 1
    }

    override fun toString(): String {
        return "EditStickerItem(editFxSticker=$editFxSticker, mPriority=$mPriority, downloadStatus=$downloadStatus, fileStatus=$fileStatus, stickerType=$stickerType)"
    }
}
