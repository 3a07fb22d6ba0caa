/*
 * Lists search history tags, each row showing the tag name and a delete icon; row and icon clicks
 * pass the holder's current position and item to the registered ClickListener. addTag keeps the
 * history unique by tag name, newest first and at most 6 entries, then hands the list back through
 * setItems.
 */
package app.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bbq.search.bean.SearchTagBean
import com.bilibili.qing.R

class SearchHistoryAdapter @JvmOverloads constructor(searchTagBeanList: ArrayList<SearchTagBean>? = null)
    : SimpleListAdapter2<SearchTagBean>(searchTagBeanList) {
    /**
     * Stays null until setItemClickListener is called; clicks before that are dropped.
     */
    private var clickListener: ClickListener<SearchTagBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bbq_item_history, parent, false))
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tagName = holder.findViewById<TextView>(R.id.tag_name)
        tagName.setText((getItem(position) as SearchTagBean).getTagName())

        val delete = holder.findViewById<ImageView>(R.id.tag_delete)
        // position is read from the holder at click time; the item is read again on click and a null
        // item is ignored.
        delete.setOnClickListener(object : DebouncedClickListener2() {
            override fun onSingleClick(view: View?) {
                val pos = holder.adapterPosition
                if (pos < 0) return
                val item = getItem(pos)
                if (item != null) {
                    clickListener?.onItemDelete(pos, item)
                }
            }
        })

        // Same position and null checks as the delete icon, but this reports onItemClick.
        holder.itemView.setOnClickListener(object : DebouncedClickListener2() {
            override fun onSingleClick(view: View?) {
                val pos = holder.adapterPosition
                if (pos < 0) return
                val item = getItem(pos)
                if (item != null) {
                    clickListener?.onItemClick(pos, item)
                }
            }
        })
    }

    fun setItemClickListener(clickListener: ClickListener<SearchTagBean>) {
        this.clickListener = clickListener
    }

    /**
     * Example: with [a,b,c,d,e,f], adding g gives [g,a,b,c,d,e,f]; the size is 7, so f is removed.
     * Adding c instead removes the old c first, giving [c,a,b,d,e,f], and nothing is trimmed.
     */
    fun addTag(tag: SearchTagBean) {
        removeExistingTag(tag)
        getItems()?.add(0, tag)
        // Throws NullPointerException when the adapter has no item list.
        if ((getItems()?.size ?: throw NullPointerException()) > 6) {
            getItems()?.removeAt(getItems()?.size?.minus(1) ?: throw NullPointerException())
        }
        setItems(getItems())
    }

    /**
     * Removes only the first tag whose name matches. It returns right after the removal, so the
     * index range, computed before the loop, is never used on the shortened list.
     */
    private fun removeExistingTag(bean: SearchTagBean) {
        for (i in getItems()?.indices ?: throw NullPointerException()) {
            if (getItems()?.get(i)?.getTagName() == bean.getTagName()) {
                getItems()?.removeAt(i)
                return
            }
        }
    }

    public interface ClickListener<T> {
        fun onItemClick(position: Int, bean: T)
        fun onItemDelete(position: Int, bean: T)
    }
}
