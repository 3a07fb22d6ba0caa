/*
 * Binds caption style choices to RecyclerView rows, either as font thumbnails or as color
 * swatches, with one layout chosen for the whole adapter at construction. Rows read and write the
 * shared items list. A click makes the tapped item the only selected one, may set its download
 * status, redraws all rows and reports to the SelectionListener. Binding also reports items that
 * are already selected, so the listener can hear about the same item more than once.
 * markDownloaded is the outside path that sets status 8, after which a font row counts as ready
 * and hides both its download icon and its spinner.
 */
package app.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.editor.cloudclip.weigets.LoadingImageView
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionListItem
import com.bilibili.bbq.editor.ms.caption.FontColorView
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/**
 * mItemType must be 2 for font rows or 3 for color rows. Any other value makes row creation throw.
 */
class CaptionStyleAdapter(
    mContext: Context?,
    mDataList: List<CaptionListItem>?,
    mItemType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context? = mContext
    var items: ArrayList<CaptionListItem>? = ArrayList()
        private set
    private var viewType: Int = mItemType
    private var selectionListener: SelectionListener? = null

    /**
     * Only the color value 3 has a public getter. The font value 2 stays private to this class.
     */
    companion object ViewTypeConstants {
        private var typeFont = 2
        private var typeColor = 3

        fun getTypeColor(): Int {
            return typeColor
        }
    }

    init {
        if (mDataList != null) {
            // The caller's list object itself is kept, not copied, so later changes on either side
            // are shared. A list that is not an ArrayList makes this cast throw
            // ClassCastException, and a null list leaves the empty ArrayList in place.
            this.items = mDataList as ArrayList<CaptionListItem>
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType argument is ignored. Every row uses the layout picked by the constructor's
        // mItemType.
        return when (this.viewType) {
            typeFont -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.bbq_editor_caption_font_type_item, parent, false
                )
                CaptionViewHolder(view)
            }

            typeColor -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.bbq_editor_caption_font_color_item, parent, false
                )
                FontColorViewHolder(view)
            }

            else -> throw NullPointerException()
        }
    }

    override fun getItemCount(): Int {
        return if (items == null || items!!.isEmpty()) {
            0
        } else items!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // A position outside the current list binds nothing and leaves the row's old views and
        // listeners in place.
        if (items == null || position >= items!!.size || position < 0) {
            return
        }
        val item = items!![position] ?: return
        if (viewHolder is FontColorViewHolder) {
            viewHolder.fontColorView.visibility = View.VISIBLE
            viewHolder.fontColorView.setColor(item.fontColor)
            viewHolder.fontColorView.setIsSelectView(item.isSelected)
            viewHolder.background.visibility = View.GONE
            // Each bind of a selected color row reports it. Because a click ends in a full redraw,
            // the clicked item is reported once by the click and again by the rebind.
            if (CollectionUtils.isNotEmpty(items)) {
                if (items!![position].isSelected) {
                    if (selectionListener != null) {
                        selectionListener!!.onItemSelected(position, items!![position])
                    }
                }
            }
            val layoutParams = viewHolder.itemView
                .layoutParams
            layoutParams.width = CaptionColorProvider.getColorItemSize(context)
            viewHolder.itemView.layoutParams = layoutParams
            // The listener keeps the bind-time position. This stays correct because every click
            // ends in notifyDataSetChanged, which rebinds all rows with fresh listeners.
            viewHolder.itemView.setOnClickListener { view ->
                val size = items!!.size
                for (i in 0 until size) {
                    val captionListItem = items!![i]
                    captionListItem.isSelected = i == position
                }
                notifyDataSetChanged()
                if (selectionListener != null) {
                    selectionListener!!.onItemSelected(position, items!![position])
                }
            }
        } else if (viewHolder is CaptionViewHolder) {
            //已选中且已下载的字幕，绑定时通知监听器。
            if (CollectionUtils.isNotEmpty(items)) {
                if (items!![position].isSelected) {
                    // Status 8 is the value markDownloaded writes, so a selected row is reported
                    // only once its download has been marked.
                    if (items!![position].downLoadStatus == 8) {
                        if (selectionListener != null) {
                            selectionListener!!.onItemSelected(position, items!![position])
                        }
                    }
                }
            }
            // In the font layout the first row shows a text label instead of a thumbnail.
            if (position == 0) {
                viewHolder.thumbnail.visibility = View.GONE
                viewHolder.label.visibility = View.VISIBLE
                viewHolder.label.text = viewHolder.label.context.getText(R.string.bbq_editor_caption_font)
            } else {
                viewHolder.thumbnail.visibility = View.VISIBLE
                viewHolder.label.visibility = View.GONE
            }
            if (item.isLocal) {
                ImageLoader.getInstance()
                    .load(ImageLoader.getInstance().transformUrl(item.imageLocalStr), viewHolder.thumbnail)
            } else {
                ImageLoader.getInstance().load(item.imageHttp, viewHolder.thumbnail)
            }
            // Status 1 shows the spinner and hides the icon, 8 hides both, and any other value
            // shows only the icon. The second check runs after the first, so it overrides the icon
            // for status 1.
            if (item.downLoadStatus == 8) {
                viewHolder.downloadIcon.visibility = View.GONE
            } else {
                viewHolder.downloadIcon.visibility = View.VISIBLE
            }
            if (item.downLoadStatus == 1) {
                viewHolder.progressBar.visibility = View.VISIBLE
                viewHolder.downloadIcon.visibility = View.GONE
            } else {
                viewHolder.progressBar.visibility = View.GONE
            }
            viewHolder.itemView.isSelected = item.isSelected
            viewHolder.itemView.setOnClickListener { view ->
                if (!items!![position].isSelected) {
                    items!![position].isSelected = true
                    for (i in items!!.indices) {
                        if (i != position) {
                            items!![i].isSelected = false
                        }
                    }
                }
                if (items!![position].downLoadStatus == 8) {
                    notifyDataSetChanged()
                    if (selectionListener != null) {
                        selectionListener!!.onItemSelected(position, items!![position])
                    }
                } else {
                    items!![position].downLoadStatus = 1 //正在下载状态
                    notifyDataSetChanged()
                    // When a listener is set, the holder's views are refreshed at once from the
                    // item, which now has status 1, ahead of the rebind that notifyDataSetChanged
                    // schedules. After that a download is requested. With no listener, only the
                    // status and selection change.
                    if (selectionListener != null) {
                        if (position == 0) {
                            viewHolder.thumbnail.visibility = View.GONE
                            viewHolder.label.visibility = View.VISIBLE
                            viewHolder.label.text = viewHolder.label.context.getText(R.string.bbq_editor_caption_font)
                        } else {
                            viewHolder.thumbnail.visibility = View.VISIBLE
                            viewHolder.label.visibility = View.GONE
                        }
                        if (item.isLocal) {
                            ImageLoader.getInstance().load(item.imageLocal, viewHolder.thumbnail)
                        } else {
                            ImageLoader.getInstance().load(item.imageHttp, viewHolder.thumbnail)
                        }
                        if (item.downLoadStatus == 8) {
                            viewHolder.downloadIcon.visibility = View.GONE
                        } else {
                            viewHolder.downloadIcon.visibility = View.VISIBLE
                        }
                        if (item.downLoadStatus == 1) {
                            viewHolder.progressBar.visibility = View.VISIBLE
                            viewHolder.downloadIcon.visibility = View.GONE
                        } else {
                            viewHolder.progressBar.visibility = View.GONE
                        }
                        viewHolder.itemView.isSelected = item.isSelected
                        if (selectionListener != null) {
                            selectionListener!!.onItemDownloadRequested(position, items!![position])
                        }
                    }
                }
            }
            // Tapping the icon starts the download path for any status without changing which item
            // is selected.
            viewHolder.downloadIcon.setOnClickListener { view ->
                items!![position].downLoadStatus = 1
                notifyDataSetChanged()
                if (selectionListener != null) {
                    selectionListener!!.onItemDownloadRequested(position, items!![position])
                }
            }
        }
    }

    /**
     * New items are appended but no notify call is made, so they appear only after some later
     * redraw.
     */
    fun addItems(list: List<CaptionListItem>) {
        if (items != null) {
            items!!.addAll(list)
        }
    }

    fun setSelectionListener(listener: SelectionListener) {
        this.selectionListener = listener
    }

    /**
     * Only the first item with a matching id is updated. The list is redrawn even when no id
     * matches.
     */
    fun markDownloaded(id: Int) {
        if (items == null) {
            return
        }

        for (i in items!!.indices) {
            if (items!![i].id == id) {
                items!![i].downLoadStatus = 8
                break
            }

        }
        notifyDataSetChanged()
    }

    /**
     * onItemSelected comes from both clicks and binding. onItemDownloadRequested comes from a row
     * click on an item whose status is not 8, or from any click on the download icon.
     */
    interface SelectionListener {
        fun onItemSelected(position: Int, caption: CaptionListItem)


        fun onItemDownloadRequested(position: Int, item: CaptionListItem)
    }

    /**
     * The findViewById results are asserted non-null, so a layout without these ids fails as soon
     * as the holder is built.
     */
    inner class CaptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: SimpleDraweeView
        val downloadIcon: ImageView
        val progressBar: LoadingImageView
        val label: TextView

        init {
            this.thumbnail = itemView.findViewById(R.id.caption_type_image)!!
            this.downloadIcon = itemView.findViewById(R.id.caption_type_download)!!
            this.progressBar = itemView.findViewById(R.id.download_progressbar)!!
            this.label = itemView.findViewById(R.id.tv)!!
        }
    }

    inner class FontColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fontColorView: FontColorView
        val background: ImageView

        init {
            this.fontColorView = itemView.findViewById(R.id.font_color_select)!!
            this.background = itemView.findViewById(R.id.iv_font_bg)!!
        }
    }
}
