/*
 * Reorders a list of SelectItemAdapter by dragging. onItemMove swaps the two entries in the shared
 * list, tells RecyclerView about the move and then reports the positions through swipeCallback.
 * onDragFinished calls swipeEndCallback. Both callbacks are lateinit, so they must be assigned
 * before the first drag event.
 */
package com.bilibili.bbq.editor.template.picker.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.SelectItemAdapter
import app.common.SelectItemViewModel
import app.common.SelectVideoHolder
import com.bilibili.bbq.editor.mediapicker.ui.widget.ItemMoveListener
import java.util.Collections

class SwipeVmListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemMoveListener {

    lateinit var swipeCallback: (fromPosition: Int, toPosition: Int) -> Unit
    lateinit var swipeEndCallback: () -> Unit
    /**
     * Holds the caller's list, so swaps here also change it; while null, the count is 0.
     */
    private var vmList: ArrayList<SelectItemAdapter>? = null

    fun setVmList(vmList: ArrayList<SelectItemAdapter>) {
        this.vmList = vmList
    }

    override fun onDragFinished() {
        swipeEndCallback()
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Swaps adjacent positions one step at a time; for example, moving 1 to 2 in [A, B, C]
        // gives [A, C, B].
        Collections.swap(vmList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)

        swipeCallback
            .invoke(fromPosition, toPosition)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectVideoHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return if (vmList == null) 0 else vmList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectVideoHolder) {
            // Each row binds to the SelectItemViewModel that its own entry supplies for that
            // position.
            holder.setViewModel(vmList!!.get(position)?.getViewModel(SelectItemViewModel::class.java, position))
        }
    }
}
