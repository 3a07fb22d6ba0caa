/*
 * Binds a caller-owned list of transitions. The caller changes an item's isSelected or resState
 * and then calls refreshItems or updateItem to redraw it; the adapter never changes the items
 * itself. Taps reach the caller through the optional listener.
 */
package app.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionSelectItem
import com.bilibili.lib.image.ImageLoader
import com.bilibili.qing.R

/**
 * The transition list of the transition panel: one cover and name per item; the selected item is
 * drawn selected and an item being downloaded (resState 1) dimmed. A tap goes to the listener.
 */
class TransitionAdapter(private val items: List<TransitionSelectItem>) : RecyclerView.Adapter<TransitionAdapter.Holder>() {

    interface TransitionItemListener {
        fun onItemClick(item: TransitionSelectItem?)
    }

    /**
     * Null until set; taps before that are ignored.
     */
    private var listener: TransitionItemListener? = null

    fun setItemListener(listener: TransitionItemListener) {
        this.listener = listener
    }

    fun refreshItems() {
        notifyDataSetChanged()
    }

    fun updateItem(item: TransitionSelectItem) {
        // indexOf matches by equals; an item not in the list causes no redraw.
        val index = items.indexOf(item)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.bbq_editor_item_transition, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        ImageLoader.getInstance().load(item.coverUrl, holder.cover)
        holder.itemView.isSelected = item.isSelected
        // Both selection and alpha are set on every bind because holders are reused: any resState
        // other than 1 gets full alpha.
        holder.itemView.alpha = if (item.resState == 1) 0.5f else 1f
        // The position is read at tap time, so it reflects moves since binding. getOrNull turns -1
        // (no position) into null, which is why the listener takes a nullable item.
        holder.itemView.setOnClickListener { listener?.onItemClick(items.getOrNull(holder.adapterPosition)) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes creation fail fast if the layout lacks these ids.
         */
        val cover: ImageView = view.findViewById(R.id.transition_cover)!!
        val name: TextView = view.findViewById(R.id.transition_name)!!
    }
}
