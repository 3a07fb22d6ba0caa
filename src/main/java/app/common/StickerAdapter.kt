/*
 * Binds sticker items from the provider's list to grid cells, loads each cover image, and shows
 * either a download icon or a progress spinner based on the item's statuses. Taps on a cover are
 * forwarded to an OnStickerClickListener as a click or as a download request, depending on the
 * file status. The list is redrawn after each tap and on dismiss.
 */
package app.common

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bilibili.bbq.editor.cloudclip.weigets.LoadingImageView
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoModeUtil
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem
import com.bilibili.bbq.editor.videoeditor.sticker.loader.StickerItemProvider
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/**
 * addStickerItems adds items through the provider and does not refresh the list itself.
 */
class StickerAdapter(private val context: Context, protected var provider: StickerItemProvider) : LayoutBindingAdapter<EditStickerItem>(context, provider.mItemList), DismissListener {
    protected var listener: OnStickerClickListener? = null
    private var loader: StickerItemProvider? = provider

    override fun getLayoutId(): Int = R.layout.bbq_editor_item_sticker

    interface OnStickerClickListener {
        fun onStickerClick(sticker: EditStickerItem, position: Int)
        fun onStickerDownload(sticker: EditStickerItem, position: Int)
    }

    fun setOnStickerClickListener(onStickerClickListener: OnStickerClickListener) {
        this.listener = onStickerClickListener
    }

    override fun bindItem(viewHolder: BaseViewHolder?, position: Int, item: EditStickerItem?, payload: List<Any>) {
        // Both item and fileStatus are force-unwrapped, so a null item or a null status throws
        // during binding.
        val fileStatus = item!!.fileStatus
        val isSpein = VideoModeUtil.isSpecialMode(fileStatus!!)
        viewHolder?.findViewById<ImageView>(R.id.sticker_download)?.visibility = if (isSpein) View.VISIBLE else View.GONE
        // When the download status is special, the spinner replaces the download icon, overriding
        // the visibility set just above.
        if (FlagUtils.isSpecialType(item.downloadStatus)) {
            viewHolder?.findViewById<LoadingImageView>(R.id.download_progressbar)?.visibility = View.VISIBLE
            viewHolder?.findViewById<ImageView>(R.id.sticker_download)?.visibility = View.GONE
        } else {
            viewHolder?.findViewById<LoadingImageView>(R.id.download_progressbar)?.visibility = View.GONE
        }
        ImageLoader.getInstance()
                .load(item.editFxSticker?.coverUrl, viewHolder?.findViewById<ImageView>(R.id.sticker_image))
        viewHolder?.findViewById<SimpleDraweeView>(R.id.sticker_image)?.setOnClickListener {
            // fileStatus was captured at bind time, so a tap acts on the status from the last
            // bind, not on the item's current value.
            if (!VideoModeUtil.isSpecialMode(fileStatus)) {
                listener?.onStickerClick(item, position)
            } else {
                listener?.onStickerDownload(item, position)
            }
            notifyDataSetChanged()
        }
        viewHolder?.findViewById<ImageView>(R.id.effect_download)
                ?.setOnClickListener({

                    // The status is changed and a redraw is requested before the listener is
                    // called.
                    item.downloadStatus = 1
                    notifyDataSetChanged()
                    listener?.onStickerDownload(item, position)
                })

    }

    fun addStickerItems(list: List<EditStickerItem>) {
        loader?.let {
            it.addStickerItems(list)
        }
    }

    override fun onDismiss() {
        notifyDataSetChanged()
    }
}
