/*
 * Backs a RecyclerView of filters whose count and items come from the FilterItemProvider
 * singleton, while the adapter itself keeps only the selected item. Construction registers a
 * provider load listener that rebinds every row, restores the selection from the current edit task
 * and reports it through onInitialFilterSelected. Binding draws each row's name, cover, download
 * icon and progress, and attaches click handlers that change the selection and call
 * onFilterSelected or onFilterAdjusted. updateFilterInfo writes fixed status values and file
 * details into an item found by id, and the getters read the selection's path, name and intensity.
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
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoModeUtil
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListItem
import com.facebook.drawee.view.SimpleDraweeView

public class FilterListAdapter(private val context: Context, listener: FilterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copied from the constructor parameter in init; the click handlers read it through
     * getListener.
     */
    private var listener: FilterListener? = null
    /**
     * Set in init to the provider singleton; the !! uses in getFilterCount, getItem,
     * getSelectedPosition and updateFilterInfo depend on that.
     */
    private var filterManager: FilterItemProvider? = null

    /**
     * Compared by equality in bindItem to decide which row is drawn as selected.
     */
    private var selectedItem: FilterListItem? = null

    public interface FilterListener {
        fun onFilterSelected(item: FilterListItem, position: Int)

        fun onFilterAdjusted(item: FilterListItem, position: Int)

        fun onInitialFilterSelected(item: FilterListItem, position: Int)
    }

    init {
        this.listener = listener
        filterManager = FilterItemProvider.getInstance()

        // When the provider reports its list loaded, every row is rebound, because both the item
        // count and the items are read from the provider.
        FilterItemProvider.getInstance().setLoadListener(object : FilterItemProvider.FilterLoadListener {
            override fun onFilterListLoaded() {
                this@FilterListAdapter.notifyDataSetChanged()
            }
        })

        // Must run after listener and filterManager are assigned, since it reads the provider and
        // calls back the listener.
        initSelectedItem()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as FilterViewHolder, position)
    }

    protected fun setSelectedItem(item: FilterListItem?) {
        selectedItem = item
    }

    protected fun getSelectedItem(): FilterListItem? {
        return selectedItem
    }

    protected fun getListener(): FilterListener? {
        return listener
    }

    public fun createItemHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.bbq_edit_item_filter, parent, false)
        return FilterViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return getFilterCount()
    }

    protected fun getFilterCount(): Int {
        return filterManager!!.getFilterCount()
    }

    /**
     * Uses the provider's first filter when the current task has no filter info or its id matches
     * no item; otherwise the matched item takes the task's filter info, so later reads of path and
     * intensity see the task's values.
     */
    private fun initSelectedItem() {
        val task = EditTaskManager.getInstance().currentTask
        val info = task.videoInfo
        val filterInfo = info.getFilterInfo()
        if (filterInfo == null) {
            selectedItem = filterManager?.firstFilter
        } else {
            val item = filterManager?.findFilterByNumber(filterInfo.getId())
            if (item == null) {
                selectedItem = filterManager?.firstFilter
            } else {
                item.filterInfo = filterInfo
                selectedItem = item
            }
        }

        // selectedItem!! throws if the fallback firstFilter was null.
        listener?.onInitialFilterSelected(selectedItem!!, getSelectedPosition())
    }

    public fun getSelectedPosition(): Int {
        // Position of the selection in the provider's list as computed by indexOfFilter, passed
        // with the initial callback.
        return filterManager!!.indexOfFilter(selectedItem)
    }

    /**
     * A position with no provider item leaves the row as it was last bound.
     */
    public fun bindItem(holder: FilterViewHolder, position: Int) {
        val filterItem = getItem(position)
        if (filterItem != null) {

            holder.nameView.setText(filterItem.filterInfo?.filter_name)
            val item = filterItem.previewItem
            // A local cover is preferred over the remote URL; with no preview item the cover view
            // is left untouched.
            if (item != null && item.hasLocalCover()) {
                com.bilibili.lib.image.ImageLoader.getInstance().load(item.getLocalCover(), holder.coverView)
            } else if (item != null) {
                com.bilibili.lib.image.ImageLoader.getInstance().load(item.getCoverUrl(), holder.coverView)
            }

            val fileStatus = filterItem.filterFileStatus
            // The download icon is shown only for items whose file status passes isSpecialMode.
            val visibility = if (VideoModeUtil.isSpecialMode(fileStatus)) View.VISIBLE else View.GONE
            holder.downloadIcon.setVisibility(visibility)

            // 下载中
            if (FlagUtils.isSpecialType(filterItem.downLoadStatus)) {
                // This overrides the icon visibility set just above, so a row never shows the
                // progress view and the download icon together.
                holder.downloadProgress.setVisibility(View.VISIBLE)
                holder.downloadIcon.setVisibility(View.GONE)
            } else {
                holder.downloadProgress.setVisibility(View.GONE)
            }

            // Captured at bind time, which is why the click handler below reads getSelectedItem
            // again instead of using this value.
            val isSelected = filterItem == selectedItem
            holder.itemView.setSelected(isSelected)

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clicking the already selected item, or clicking with no listener, changes
                    // nothing, not even the selection.
                    if (getSelectedItem() != filterItem && getListener() != null) {
                        setSelectedItem(item = filterItem)
                        // fileStatus and position are captured at bind time; a status change is
                        // seen only after the next rebind. The non-special case goes through
                        // onFilterSelected, the other sets downLoadStatus to 1 and calls
                        // onFilterAdjusted like the download icon does.
                        if (!VideoModeUtil.isSpecialMode(fileStatus)) {
                            getListener()?.onFilterSelected(filterItem, position)
                        } else {
                            filterItem.downLoadStatus = 1
                            getListener()?.onFilterAdjusted(filterItem, position)
                        }
                        // A full refresh redraws both the previously and the newly selected rows.
                        notifyDataSetChanged()
                    }
                }
            })

            // 滤镜下载
            holder.downloadIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Unlike a row click, this leaves the selection unchanged and updates the
                    // status even when no listener is set.
                    filterItem.downLoadStatus = 1
                    notifyDataSetChanged()
                    if (getListener() != null) {
                        getListener()?.onFilterAdjusted(filterItem, position)
                    }
                }

            })
        }
    }

    protected fun getItem(position: Int): FilterListItem? {
        return filterManager!!.getFilterAt(position)
    }

    /**
     * Looks the item up by id, not by number as initSelectedItem does; an unknown id is ignored,
     * and the three strings are written only when the item has filter info.
     */
    public fun updateFilterInfo(id: String?, filter_path: String?, filter_lic: String?, filter_id: String?) {
        val item = filterManager!!.findFilterById(id)
        if (item != null) {
            item.downLoadStatus = 8
            item.filterFileStatus = 1
            val info = item.filterInfo
            info?.apply {
                this.filter_path = filter_path
            }
            info?.apply {
                this.filter_lic = filter_lic
            }
            info?.apply {
                this.filter_id = filter_id
            }
            notifyDataSetChanged()
        }
    }

    fun getFilterPath(): String? {
        // No selection gives an empty string, while a selection without filter info gives null.
        var item = getCurrentSelectedItem() ?: return ""
        return item?.filterInfo?.filter_path
    }

    public fun setFilterIntensity(filter_intensity: Float) {
        // Does nothing when there is no selection or the selection has no filter info.
        getCurrentSelectedItem()?.filterInfo?.filter_intensity = filter_intensity

    }

    fun getFilterName(): String? {
        // Empty string when nothing is selected, otherwise the selection's filterUrl, which may be
        // null.
        var item = getCurrentSelectedItem() ?: return ""
        return item?.filterUrl
    }

    fun getCurrentSelectedItem(): FilterListItem? {
       return selectedItem
    }

    /**
     * Looks up its four views once at creation; the !! makes a layout lacking any of these ids
     * fail here rather than during binding.
     */
    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val coverView: SimpleDraweeView
        val nameView: TextView
        val downloadIcon: ImageView
        val downloadProgress: LoadingImageView

        init {
            coverView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover)!!
            downloadIcon = itemView.findViewById<ImageView>(R.id.imv_download)!!
            downloadProgress = itemView.findViewById<LoadingImageView>(R.id.download_progressbar)!!
            nameView = itemView.findViewById<TextView>(R.id.tv_name)!!
        }
    }
}
