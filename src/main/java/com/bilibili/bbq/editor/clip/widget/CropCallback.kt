package com.bilibili.bbq.editor.clip.widget

/**
 * Times are reported as Long, while onSelectionChanged and onRegionChanged report a region type as
 * an Int.
 */
interface CropCallback {
    fun onSelectionChanged(type: Int)

    fun onInPointChanged(inPoint: Long)

    fun onRegionChanged(type: Int)

    fun onOutPointChanged(duration: Long)

    fun onCursorMoved(cursorPos: Long)

    fun onPlayheadSeeked(playheadPos: Long);
}
