/*
 * Defines the view callbacks that the sticker presenter drives, along with the presenter base
 * type, which holds a StickerView through WeakRefHolder.
 */
package app.common

import android.content.Context
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem

interface StickerContract {
    interface StickerView {
        fun getHostContext(): Context?
        fun showStickers(refresh: Boolean, stickers: ArrayList<EditStickerItem>?)
        fun showEmptyView()
        fun showError(showErrorView: Boolean, localizedMessage: String)
        fun showNoMoreData()
    }

    abstract class StickerPresenterBase : WeakRefHolder<app.common.StickerContract.StickerView>() {}
}
