/*
 * Turns off over-scroll on the ViewPager2's internal list.
 */
package com.bilibili.bbq.baseui.widget.viewpager2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * 隐藏ViewPager2内部RecyclerView的边界效果
 */
fun ViewPager2.hideScrollAnimation() {
    // Throws ClassCastException if the first child is not a RecyclerView.
    val recyclerView = this.getChildAt(0) as RecyclerView
    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
}
