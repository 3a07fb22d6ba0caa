/*
 * Adds view creation to BaseListAdapter. It inflates the subclass's getItemLayout into a
 * ViewHolder without attaching it to the parent, routes row clicks to the optional
 * ItemClickListener, and sends both bind paths to bindItem, with the full bind using an empty
 * payload list.
 */
package app.common

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

abstract class ContextListAdapter<T>(val context: Context, items: List<T>?) : BaseListAdapter<T>(items) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var itemClickListener : ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):ViewHolder{
        val holder = inflateItemView(parent,viewType)
        holder.itemView.setOnClickListener {
            // The position is read at click time, not at bind time, so it follows later inserts
            // and removals; it can be RecyclerView.NO_POSITION while the row is being removed.
            itemClickListener?.onItemClick(holder.getAdapterPosition())
        }
        return holder
    }

    private fun inflateItemView(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflater.inflate(getItemLayout(),parent,false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, pos:Int){
        // A position past the end passes a null item, so bindItem must accept null.
        val item = if (pos >= items.size)  null else items[pos]
        bindItem(holder,pos,item, emptyList())
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int, payloads: List<Any>){
        val item = if (pos >= items.size)  null else items[pos]
        bindItem(holder,pos,item,payloads)
    }

    protected abstract fun getItemLayout():Int
    protected abstract fun bindItem(holder: ViewHolder, pos:Int, item: T?, payloads: List<Any>)
}
