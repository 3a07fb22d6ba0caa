/*
 * Holds a RecyclerView adapter's backing list and sends a matching notification with each edit:
 * replacing the list does a full refresh, appending notifies the inserted range, and removing or
 * clearing notifies the removed range.
 */
package app.common

import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T>(items: List<T>?) : RecyclerView.Adapter<ViewHolder>() {

    private var data: MutableList<T> = (items ?: ArrayList<T>()) as MutableList<T>
    val items: MutableList<T>
        get() = data
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Takes the caller's list object itself, not a copy, so later edits made through that list
     * reach the adapter without a notification; null is ignored.
     */
    fun setItems(items: MutableList<T>?){
        items?.let {
            this.data = it
            notifyDataSetChanged()
        }
    }

    fun addItems(items: List<T>?){
        items?.takeIf { it.isNotEmpty() }?.let {
            val startIndex = this.items.size
            val count = it.size
            this.items.addAll(it)
            notifyItemRangeInserted(startIndex,count)
        }
    }

    fun getItem(pos: Int): T? {
        return if (pos in  0..items.size-1) {
            items[pos]
        }else{
            return null
        }
    }

    fun removeItem(pos: Int){
        if (pos in 0..items.size-1){
            items.removeAt(pos)
            notifyItemRemoved(pos)
        }
    }

    fun clear(){
        // The count is read before clearing because it is the number of rows reported as removed.
        val count = items.size
        items.clear()
        notifyItemRangeRemoved(0,count)
    }
}
