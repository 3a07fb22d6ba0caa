/*
 * Shows the selected media clips as square cover thumbnails with a duration label, and supports
 * tap and drag-reorder callbacks. onCreateViewHolder attaches one click handler to each row, and
 * bindItem fills that row. With no payloads bindItem does a full bind; otherwise it only applies
 * payload updates: a Boolean plays a scale-in animation and a Long replaces the duration text. On
 * a drag, onItemMove swaps the backing list before notifying the view and the move listener, and
 * onDragFinished fires the clear listener. Each listener is nullable and is only called when set.
 */
package app.common

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import com.bilibili.bbq.editor.mediapicker.ui.widget.ItemMoveListener
import com.bilibili.bbq.editor.mediapicker.ui.widget.SquareSimpleDraweeView
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import com.bilibili.lib.image.ImageLoader
import java.io.File
import java.util.Collections

/**
 * When themeMode is true, the last position always shows a 6.5 second duration, whatever the item
 * is.
 */
class ClipSelectedAdapter(
    context: Context, items: List<ImageItem>,
    private val themeMode: Boolean
) : LayoutBindingAdapter<ImageItem>(context, items), ItemMoveListener {


    /**
     * Receives the same from and to positions that were just swapped in items.
     */
    private var moveListener: ((Int, Int) -> Unit)? = null

    private var clearListener: (() -> Unit)? = null

    /**
     * Receives the adapter position and the row's bounds in screen coordinates.
     */
    private var clickListener: ((position: Int, elementRect: Rect) -> Unit)? = null

    fun setClearListener(clearListener: (() -> Unit)?) {
        this.clearListener = clearListener
    }

    fun setMoveListener(moveListener: ((Int, Int) -> Unit)?) {
        this.moveListener = moveListener
    }

    fun setClickListener(clickListener: ((position: Int, elementRect: Rect) -> Unit)?) {
        this.clickListener = clickListener
    }

    fun getClickListener() = clickListener


    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_item_clip_selected_media
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var viewHolder = super.onCreateViewHolder(parent, viewType)
        // The listener is read through getClickListener at click time, so a listener set after
        // rows exist is still used.
        viewHolder.itemView.setOnClickListener {
            var location = IntArray(2)
            it.getLocationOnScreen(location)
            // For example, a 200 by 200 row whose top-left is at (100, 400) gives Rect(100, 400,
            // 300, 600).
            getClickListener()?.invoke(
                viewHolder.adapterPosition,
                Rect(
                    location[0],
                    location[1],
                    location[0] + viewHolder.itemView.width,
                    location[1] + viewHolder.itemView.height
                )
            )
        }
        return viewHolder
    }

    override fun bindItem(
        viewHolder: BaseViewHolder,
        position: Int,
        item: ImageItem,
        payloads: MutableList<Any>
    ) {
        var cover: SquareSimpleDraweeView = viewHolder.findViewById(R.id.cover) as SquareSimpleDraweeView
        var duration: TextView = viewHolder.findViewById(R.id.duration) as TextView

        // Videos use their own duration, and images default to 3000 ms.
        var pathItemDuration = if (item.isVideo) {
            item.duration
        } else {
            //默认三秒
            3 * 1000L
        }
        // itemCount is read at bind time, so after an append the old last row keeps 6500 ms until
        // it is rebound.
        if (themeMode && position == itemCount - 1) {
            pathItemDuration = 6 * 1000L + 500
        }

        if (payloads.isEmpty()) {
            if (item.isVideo) {
                // Both branches format the same duration. A video cover loads from its file path
                // turned into a file URI, and an image cover loads from item.uri.
                duration.text = ImageCacheUtil.formatSize(pathItemDuration)
                ImageLoader.getInstance().loadWithPlaceholder(
                    Uri.fromFile(File(item.path)).toString(),
                    cover,
                    R.drawable.ic_image_load_placeholder
                )
            } else {
                duration.text = ImageCacheUtil.formatSize(pathItemDuration)
                ImageLoader.getInstance().loadWithPlaceholder(
                    item.uri,
                    cover,
                    R.drawable.ic_image_load_placeholder
                )
            }
        } else {
            // Every payload is applied in order. Any Boolean, true or false, triggers the
            // animation.
            for (index in payloads.indices) {
                if (payloads[index] is Boolean) {
                    //缩放动画
                    var itemView = viewHolder.itemView
                    // The pivot is set to the centre so the 0.6 to 1 scale grows out from the
                    // middle of the row.
                    itemView.pivotX = itemView.width / 2F
                    itemView.pivotY = itemView.height / 2F
                    var scaleX = ObjectAnimator.ofFloat(itemView, View.SCALE_X, 0.6f, 1f)
                    var scaleY = ObjectAnimator.ofFloat(itemView, View.SCALE_Y, 0.6f, 1f)
                    scaleX.start()
                    scaleY.start()
                } else if (payloads[index] is Long) {
                    duration.text = ImageCacheUtil.formatSize((payloads[index] as Long))
                }
            }
        }

    }


    /**
     * The list is swapped before notifyItemMoved so the data matches the moved view when it is
     * bound again.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition);
        moveListener?.invoke(fromPosition, toPosition)
    }

    /**
     * Signals the end of a drag so the listener can act once after a series of moves.
     */
    override fun onDragFinished() {
        clearListener?.invoke()
    }


}
