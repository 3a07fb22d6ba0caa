/*
 * Binds picked media to thumbnail cells and supports drag reordering through ItemMoveListener.
 * Videos load from their file path and show a duration label; images load from their uri and hide
 * it. A move swaps the backing items and notifies the view before reporting to swipeCallback, and
 * the end of a drag goes to swipeEndCallback. Tapping a cell's remove button passes its position
 * to closeCallback.
 */
package app.common

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import com.bilibili.bbq.editor.mediapicker.ui.widget.ItemMoveListener
import com.bilibili.bbq.editor.mediapicker.ui.widget.SquareSimpleDraweeView
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import com.bilibili.lib.image.ImageLoader
import java.io.File
import java.util.Collections

class SelectedMediaAdapter(context: Context, list: List<ImageItem>) : LayoutBindingAdapter<ImageItem>(context, list), ItemMoveListener {
    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_item_selected_media
    }

    /**
     * Set only by the three-argument constructor; with the two-argument one, tapping remove throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var closeCallback: (Int) -> Unit
    /**
     * Both drag callbacks must be assigned by the owner before a drag starts, or the first move or
     * drag end throws the same way.
     */
    lateinit var swipeCallback: (Int, Int) -> Unit
    lateinit var swipeEndCallback: () -> Unit

    constructor(context: Context, list: List<ImageItem>, callback: (Int) -> Unit) : this(context, list) {
        this.closeCallback = callback
    }

    override fun bindItem(holder: BaseViewHolder, position: Int, item: ImageItem, payload: List<Any>) {
        val image = holder.findViewById<SquareSimpleDraweeView>(R.id.sdv_image)
        val duration = holder.findViewById<TextView>(R.id.video_duration)
        if (item.isVideo) {
            duration.visibility = View.VISIBLE
            ImageLoader.getInstance().loadWithPlaceholder(
                    Uri.fromFile(File(item.path)).toString(),
                    image,
                    R.drawable.ic_image_load_placeholder)
            duration.text = ImageCacheUtil.formatSize(item.duration)
        } else {
            duration.visibility = View.GONE
            ImageLoader.getInstance().loadWithPlaceholder(item.uri, image, R.drawable.ic_image_load_placeholder)
        }
        // adapterPosition is read at tap time, so the index reflects any moves made since binding.
        holder.findViewById<View>(R.id.unselected).setOnClickListener { closeCallback(holder.adapterPosition) }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(items, fromPosition, toPosition)
        this.notifyItemMoved(fromPosition, toPosition)
        swipeCallback(fromPosition, toPosition)
    }

    override fun onDragFinished() {
        swipeEndCallback()
    }

    fun containsItem(item: ImageItem): Boolean {
        return items.contains(item)
    }
}
