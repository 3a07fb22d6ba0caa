/*
 * Serves ViewPager pages from a ViewListAdapter. Each page is the view that adapter returns for
 * the position; it is added to the container on instantiate and removed on destroy. Page count and
 * title come from the same adapter, falling back to 0 and null when none is set, and the pager
 * registers itself as that adapter's listener.
 */
package com.bilibili.bbq.editor.template.picker.view.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.common.ItemBase
import app.common.ViewListAdapter

class VmPagerAdapter : PagerAdapter(), ItemBase.Listener {
    private var mVMAdapter: ViewListAdapter? = null

    fun setVmAdapter(vmAdapter: ViewListAdapter) {
        // Unregisters from the previous adapter so that only the current one holds this pager as a
        // listener.
        if (mVMAdapter != null) {
            mVMAdapter!!.removeListener(this)
        }
        mVMAdapter = vmAdapter
        if (mVMAdapter != null) {
            mVMAdapter!!.addListener(this)
        }

        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mVMAdapter?.getView(position)
        container.addView(view)
        // The view itself serves as the page key, which isViewFromObject matches by identity.
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(mVMAdapter?.getView(position))
    }

    override fun getCount(): Int {
        return if (mVMAdapter == null) 0 else mVMAdapter!!.getCount()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The title takes no position, so every page gets the same title.
        return if (mVMAdapter == null) null else mVMAdapter!!.getTitle()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
