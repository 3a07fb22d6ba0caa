/*
 * Base class for view-model adapters that report inserted or removed item ranges to a single
 * listener. Subclasses call the protected notify methods, which do nothing while no listener is
 * set. setListener replaces any earlier listener rather than adding another.
 */
package com.bilibili.bbq.editor.template.viewmodel.adapter

/**
 * Item数量发生变化监听
 */
abstract class ObservableVmAdapter {

    private var listener: OnItemRangeListener? = null

    fun setListener(ob: OnItemRangeListener) {
        listener = ob
    }

    protected fun notifyRangeInserted(positionStart: Int, itemCount: Int) {
        if (listener != null) {
            listener!!.onItemRangeInserted(positionStart, itemCount)
        }
    }

    protected fun notifyRangeRemoved(positionStart: Int, itemCount: Int) {
        if (listener != null) {
            listener!!.onItemRangeRemoved(positionStart, itemCount)
        }
    }

    interface OnItemRangeListener {
        fun onItemRangeInserted(positionStart: Int, itemCount: Int)

        fun onItemRangeRemoved(positionStart: Int, itemCount: Int)
    }

    companion object {
        private const val VIEW_TYPE_NONE = -1
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_LOADING = 2
    }
}
