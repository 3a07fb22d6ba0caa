/*
 * Fragment adapter that finds its ViewPager2 through the RecyclerView it is attached to, and
 * exposes the pager's current position and fragment.
 */
package com.bilibili.bbq.baseui.widget.viewpager2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

abstract class ViewPager2Adapter : BaseFragmentAdapter {
    /**
     * 在onAttachedToRecyclerView中缓存，用于获取ViewPager2
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Resolved on the first read of viewPager2 and then cached; reading it before attachment fails
     * on the unset recyclerView.
     */
    private val viewPager2Lazy = lazy { viewPagerHelper.findViewPager2(recyclerView) }

    constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity)

    constructor(fragment: Fragment) : super(fragment)

    val currentFragment: Fragment?
        get() = fragmentManager.findFragmentByTag("f${getItemId(viewPager2.currentItem)}")

    val currentPosition: Int
        get() = viewPager2.currentItem

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    protected val viewPager2: ViewPager2 by viewPager2Lazy
}
