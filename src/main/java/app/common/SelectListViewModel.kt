/*
 * Keeps the source VideoItemAdapters and a list of SelectItemAdapters for the current choice.
 * setItem swaps in a new adapter for the chosen source and tells the SelectionListener true. A
 * delete from an adapter reports the source duration. It then either releases the last adapter and
 * tells the listener false, or removes the deleted adapter.
 */
package app.common
import app.common.EventReporter as VideoEditTracker

class SelectListViewModel : ItemBase() {

    private var items: ArrayList<VideoItemAdapter>? = null
        private set

    var adapters: ArrayList<SelectItemAdapter>? = null
    protected var deleteAction :SelectionListener ?=null
        private set

    fun setItems(videoItems: ArrayList<VideoItemAdapter>?) {
        items = videoItems
    }

    fun getItemCount(): Int {
        // Zero when setItems has not supplied a list.
        return if (items == null) 0 else items?.size?:0
    }

    fun <VM : BaseViewModel> getViewModel(clazz: Class<VM>, position: Int): VM? {
       // Delegates to the source adapter, and throws if no list is set or position is out of
       // range.
       return clazz.cast(items!![position]?.getViewModel(clazz, position))
    }

    fun setItem(vm: VideoItemAdapter) {
        if (this.items == null)
            return
        // When adapters exists, clear then add leaves one entry, so the newest choice replaces the
        // old one.
        adapters?.clear()
        adapters?.add(createAdapter(vm))
        deleteAction?.onChanged(true)
    }

    private fun createAdapter(videoItemAdapter: VideoItemAdapter): SelectItemAdapter {
        val selectItemAdapter = SelectItemAdapter(videoItemAdapter)
        selectItemAdapter.bindItem(videoItemAdapter, object : SelectItemViewModel.DeleteCallback{
            override fun onDelete(item: ItemBase?) {
                if (adapters.isNullOrEmpty()) {
                    return
                }
                val deletedAdapter = item as SelectItemAdapter
                val duration = deletedAdapter.videoItem?.imageItem?.duration
                if (duration != null) {
                    VideoEditTracker.trackThemeUploadDelete(duration)
                }
                if (adapters!!.size > 0){
                    // The last adapter is released rather than removed, so the list keeps one
                    // emptied entry; the deleted adapter is removed only when others remain, and
                    // the listener is not notified.
                    if (adapters!!.size==1){
                        adapters!![0].release()
                        deleteAction?.onChanged(false)
                    }else{
                        adapters!!.remove(item)
                    }
                }
            }
        })
        return selectItemAdapter
    }

    fun setDeleteAction(deleteAction: SelectionListener) {
        this.deleteAction = deleteAction
    }

    interface SelectionListener{
        fun onChanged(isSelected:Boolean)
    }

}
