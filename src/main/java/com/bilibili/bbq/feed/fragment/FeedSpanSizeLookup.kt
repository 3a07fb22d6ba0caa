package com.bilibili.bbq.feed.fragment

import androidx.recyclerview.widget.GridLayoutManager

// The first item takes the whole row of the 3-column grid, the others one column each.
class FeedSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (position) {
            // Must not exceed the span count given to GridLayoutManager (3), or layout throws.
            0 -> 3
            else -> 1
        }
    }
}
