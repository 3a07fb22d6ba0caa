package com.bilibili.bbq.editor.clip.widget

/**
 * Positions are reported as Long, while onRegionChanged reports its duration as an Int.
 */
interface CropCallback {
    fun onSelectionChanged(index: Int)

    fun onInPointChanged(inPoint: Long)

    fun onRegionChanged(type: Int)

    fun onOutPointChanged(outPoint: Long)

    fun onCursorMoved(cursorPos: Long)

    fun onPlayheadSeeked(playheadPos: Long);
}
