/*
 * Forwards drags from an ItemTouchHelper to an ItemMoveListener: onMove reports both adapter
 * positions each time the dragged row passes another, and clearView reports the end once the
 * helper lets go of the row.
 */
package com.bilibili.bbq.editor.mediapicker.ui.widget

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Lets items be dragged (long press, any direction) and tells the listener each move and the drop; no swipe. */
class ItemDragCallback(private val listener: ItemMoveListener) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        // True tells the helper the row now sits at the target's position, so the listener is
        // expected to have moved it in its adapter.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener.onDragFinished()
    }
}
