/*
 * Binds each row of an effects picker to the item the provider holds at that position, showing its
 * name, preview image, download or progress indicator and selection state. The adapter keeps a
 * single selected item. Taps on a row compare against that item, update it, and go to the click
 * listener. The listener receives either the ready or the download callback, chosen by the item's
 * file status. Long presses and plain clicks go to a separate listener, and changes to selection
 * or download state are shown by rebinding all rows, either at once or posted to a Handler.
 */
package app.common

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bbq.editor.cloudclip.weigets.LoadingImageView
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoModeUtil
import com.bilibili.bbq.editor.videoeditor.effect.bean.EffectListItem
import com.bilibili.bbq.editor.videoeditor.effect.loader.effect.EffectItemProvider
import com.bilibili.bbq.editor.videoeditor.effect.weiget.EffectItemView
import com.bilibili.bbq.editor.videoeditor.filter.bean.EffectInfo
import com.bilibili.lib.image.ImageLoader
import com.bilibili.qing.R as EditorRes

/**
 * Hands provider.mItemList to the base adapter as its data, but bindItem still fetches each row's
 * item from the provider by position.
 */
class EffectsAdapter(context: Context, provider: EffectItemProvider) : LayoutBindingAdapter<EffectListItem>(
    context, provider.mItemList
), DismissListener {
    /**
     * Receives taps on rows; set through setOnEffectClickListener, which also replays the current
     * selection to it.
     */
    protected var effectClickListener: OnEffectClickListener? = null
        private set
    protected var longClickListener: OnEffectLongClickListener? = null
        private set
    /**
     * The one highlighted row, matched by equality against each bound provider item; null until
     * initSelection or a tap sets it.
     */
    private var selectedItem: EffectListItem? = null
    private var effectProvider: EffectItemProvider? = provider
    private var tag = "EffectsAdapter"
    private var context: Context = context
    private var provider: EffectItemProvider = provider

    init {
        initSelection()
    }

    override fun getLayoutId(): Int {
        return EditorRes.layout.bbq_editor_item_effect
    }


    /**
     * Ignores the item argument and reads the row's data from the provider by position; if the
     * provider returns nothing the row is left as it was. The download icon's visibility is set
     * first from the file status, then the download status may hide it again behind the progress
     * spinner.
     */
    override fun bindItem(holder: BaseViewHolder?, position: Int, item: EffectListItem?, payload: List<Any>) {
        val providerItem = effectProvider?.getItem(position) ?: return

        var effectInfo: EffectInfo? = providerItem.effectInfo
        holder?.findViewById<TextView>(EditorRes.id.effect_name)?.text = effectInfo?.name
        val specialMode = providerItem.effectFileStatus
        // The download icon shows only under the same special-mode test that routes taps to
        // onDownloadClick.
        val visibility = if (VideoModeUtil.isSpecialMode(specialMode!!)) View.VISIBLE else View.GONE
        holder?.findViewById<ImageView>(EditorRes.id.effect_download)?.visibility = visibility

        val downLoadStatus = providerItem.downLoadStatus
        // While the download status is of the special type, the spinner replaces the download icon
        // whatever the file status set above.
        if (FlagUtils.isSpecialType(downLoadStatus!!)) {
            holder?.findViewById<LoadingImageView>(EditorRes.id.download_progressbar)?.visibility = View.VISIBLE
            holder?.findViewById<ImageView>(EditorRes.id.effect_download)?.visibility = View.GONE
        } else {
            holder?.findViewById<LoadingImageView>(EditorRes.id.download_progressbar)?.visibility = View.GONE
        }

        val previewItem = providerItem.previewItem
        // Remote previews load from their URL; otherwise the local cover is loaded, which needs a
        // non-null preview item.
        if (previewItem != null && previewItem.isRemote()) {
            ImageLoader.getInstance().load(
                previewItem.remoteUrl(),
                holder?.findViewById<ImageView>(
                    EditorRes.id.filter_image
                )
            )
        } else {
            ImageLoader.getInstance().load(previewItem!!.getLocalCover(), holder?.findViewById<ImageView>(EditorRes.id.filter_image))
        }

        // Selection is by equality, so after a rebind the row whose item equals selectedItem is
        // the one highlighted.
        val itemIsSelected = providerItem == selectedItem
        holder?.itemView?.isSelected = itemIsSelected

        // Sets the status to 1 before the deferred rebind, so the redraw reads the new status; the
        // listener is told afterwards with the same item and position.
        holder?.findViewById<ImageView>(EditorRes.id.effect_download)?.setOnClickListener {
            providerItem.downLoadStatus = 1
            refreshLater()
            effectClickListener?.onDownloadClick(providerItem, position)
        }

        holder?.findViewById<EffectItemView>(EditorRes.id.effect_item)
            ?.setEffectItemClickListener(object : EffectItemView.EffectItemClickListener {
                // Acts only when a listener is set and the tapped item is not already selected, so
                // repeat taps on the highlighted row do nothing. The tapped item becomes selected
                // even when it is routed to the download callback.
                override fun onEffectItemClick() {
                    if (selectedItem != providerItem
                        && effectClickListener != null
                    ) {
                        selectedItem = providerItem
                        if (!VideoModeUtil.isSpecialMode(specialMode)) { //没有问题，直接使用
                            effectClickListener?.onEffectClick(providerItem, position)
                        } else {
                            providerItem.downLoadStatus = 1
                            effectClickListener?.onDownloadClick(providerItem, position)
                        }
                        refreshLater()
                    }
                }
            })

        holder?.findViewById<EffectItemView>(EditorRes.id.effect_item)
            ?.setOneffectClickListener(object : EffectItemView.OneffectClickListener {
                // Plain clicks reach the long-click listener only for items outside special mode;
                // clicks on other items are dropped.
                override fun onOneffectClick() {
                    if (!VideoModeUtil.isSpecialMode(specialMode)) {
                        longClickListener?.onClick(providerItem, position)
                    }
                }

                // Every long press notifies: onLongPress for items outside special mode,
                // onLongPressNotReady for the rest.
                override fun onOneffectLongPress() {
                    if (!VideoModeUtil.isSpecialMode(specialMode)) {
                        longClickListener?.onLongPress(providerItem, position)
                    } else {
                        longClickListener?.onLongPressNotReady(providerItem, position)
                    }
                }
            })
    }

    /**
     * Preselects the provider's first item only when the current edit task has no effect clip
     * list.
     */
    private fun initSelection() {
        val curTaskConfig: EditTask = EditTaskManager.getInstance().currentTask
        if (curTaskConfig.videoInfo?.effectClipList == null) {
            selectedItem = effectProvider?.getFirstItem()
        }
        effectClickListener?.onInitSelected(selectedItem!!, selectedPosition)
    }

    /**
     * Replaying the current selection lets a listener attached after construction learn which item
     * the adapter started with.
     */
    fun setOnEffectClickListener(onEffectClickListener: OnEffectClickListener) {
        effectClickListener = onEffectClickListener
        selectedItem?.let { onEffectClickListener.onInitSelected(it, selectedPosition) }
    }

    fun setOnLongClickListener(onLongListener: OnEffectLongClickListener) {
        longClickListener = onLongListener
    }

    /**
     * Index of selectedItem as reported by the provider's indexOf.
     */
    private val selectedPosition: Int
        private get() = effectProvider?.indexOf(selectedItem!!)!!

    /**
     * Posts the full rebind to a Handler on the calling thread's Looper, so it runs after the
     * current click callback returns rather than inside it.
     */
    fun refreshLater() {
        Handler().post { notifyDataSetChanged() }
    }

    /**
     * Rebinds every row at once, unlike refreshLater.
     */
    override fun onDismiss() {
        notifyDataSetChanged()
    }

    /**
     * Tap callbacks: the adapter chooses between onEffectClick and onDownloadClick by the item's
     * special-mode file status, and setOnEffectClickListener calls onInitSelected.
     */
    interface OnEffectClickListener {
        /**
         * 点击无需下载的特效
         */
        fun onEffectClick(providerItem: EffectListItem, position: Int)

        /**
         * 点击需要下载的特效，已标记为下载状态
         */
        fun onDownloadClick(providerItem: EffectListItem, position: Int)

        /**
         * 初始化时的选中项
         */
        fun onInitSelected(providerItem: EffectListItem, position: Int)
    }

    /**
     * Second listener for gestures on a row's effect view; which method fires depends on the same
     * special-mode test.
     */
    interface OnEffectLongClickListener {
        /**
         * 长按需要下载的特效
         */
        fun onLongPressNotReady(providerItem: EffectListItem, position: Int)

        /**
         * 长按无需下载的特效
         */
        fun onLongPress(providerItem: EffectListItem, position: Int)

        /**
         * 点击无需下载的特效
         */
        fun onClick(providerItem: EffectListItem, position: Int)
    }
}
