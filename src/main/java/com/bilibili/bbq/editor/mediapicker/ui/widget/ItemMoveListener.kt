package com.bilibili.bbq.editor.mediapicker.ui.widget

/** An adapter whose items can be dragged into another order. */
interface ItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onDragFinished()
}
