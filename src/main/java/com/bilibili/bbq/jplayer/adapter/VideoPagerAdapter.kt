/*
 * Feeds a ViewPager2 with one SingleVideoFragment per page bean, keeping the page list in a
 * ViewModel scoped to the host fragment. Loading goes through a FeedDataSource built from the
 * invoker param. For cursor-based params, the cursor of the first or last held page is written
 * into the param's keyParams before a load, and an empty cursor stops it. Every change to the page
 * list runs inside applyChanges, which compares item ids before and after so ViewPager2 gets
 * matching notifications. Fragments are found again by item id, so ids must stay stable for a
 * page.
 */
package com.bilibili.bbq.jplayer.adapter

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import app.common.FeedDataSource
import app.common.PageSourceFactory
import app.common.VideoPlaylist
import com.bilibili.bbq.baseui.widget.viewpager2.ViewPager2Adapter
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerCursorParam
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.video.SingleVideoFragment

open class VideoPagerAdapter(host: Fragment, private val fragmentArgs: Bundle,
                             private val invokerParam: InvokerParam) : ViewPager2Adapter(host), VideoPlaylist {

    val preloadCount = 5

    /**
     * Obtained through the host fragment's ViewModelProvider, so the page list outlives
     * configuration changes of the host.
     */
    private var pagesViewModel = ViewModelProvider(host).get(PageListViewModel::class.java)
    private val invokerType = invokerParam.type

    /**
     * May be null; every use goes through ?., so with no source, loadNext, loadPrevious and
     * cancelLoad do nothing.
     */
    private val pageLoader: FeedDataSource? = PageSourceFactory.create(invokerParam)

    /**
     * Fixed to true, so applyChanges always takes the DiffUtil branch.
     */
    private val useDiffUtil = true

    /**
     * Inserts the videos the source already holds at the current position, so the current page and
     * those after it move back.
     */
    fun insertCachedPages() {
        pageLoader?.videos?.let {
            insertPagesAtCurrent(it)
        }
    }

    /**
     * 加载更多
     */
    fun loadPrevious() {
        // Page 0's cursor goes into keyParams as pre_cursor_value; if there is no page or no
        // cursor, the empty check returns before the callback is registered.
        if (invokerParam is InvokerCursorParam) {
            invokerParam.keyParams.apply {
                val value: String? = pagesViewModel.getPage(0)?.originParam?.mCursorValue
                put("pre_cursor_value", value)
            }.run {
                //没有 cursor 参数 不能加载数据
                if (TextUtils.isEmpty(this["pre_cursor_value"])) {
                    return
                }
            }
        }
        // Registers pageListener, so results delivered to it are reversed and put before the
        // existing pages.
        pageLoader?.setCallback(pageListener)
    }

    fun loadNext(refreshing: Boolean, pageLoadListener: PageLoadListener?, errorCallback: FeedDataSource.ErrorCallback?) {
        if (invokerParam is InvokerCursorParam) {
            invokerParam.keyParams.apply {
                // With no pages the index is -1, so whether loading continues depends on what
                // getPage returns for it.
                val value: String? = pagesViewModel.getPage(pagesViewModel.count - 1)?.originParam?.mCursorValue
                put("next_cursor_value", value)
            }.run {
                if (TextUtils.isEmpty(this["next_cursor_value"])) {
                    return
                }
            }
        }
        pageLoader?.also {
            // The refreshing flag is set on the source before the request that it applies to.
            it.setRefreshing(refreshing)
            it.loadNext(object : FeedDataSource.SuccessCallback {
                override fun onSuccess(list: MutableList<BBQPageBean>?) {
                    // Results are used only while the listener reports isLoadable; a null listener
                    // or false turns the success into an error through errorCallback.
                    if (pageLoadListener?.isLoadable() == true) {
                        pageLoadListener.onDataLoaded(list)
                        /** refreshing是否需要清除一下老page */
                        if (refreshing) {
                            // On refresh, old pages are cleared after onDataLoaded and before
                            // appending, so the new list replaces them; clearing and appending are
                            // two separate diffs.
                            clearPages()
                        }
                        appendPages(list)
                        pageLoadListener.onDataAppended(list)
                    } else {
                        errorCallback?.onError(Throwable("can not use data"))
                    }
                }
            }, errorCallback)
        }
    }

    private fun insertPagesAtCurrent(list: List<BBQPageBean>) {
        applyChanges {
            // A negative currentPosition is clamped to 0, so the pages then go to the front.
            var targetPosition = currentPosition
            if (targetPosition < 0) {
                targetPosition = 0
            }
            pagesViewModel.insertPages(targetPosition, list)
        }
    }

    fun replacePage(index: Int, newBean: BBQPageBean) {
        applyChanges {
            pagesViewModel.setPage(index, newBean)
        }
    }

    fun removePage(index: Int) {
        applyChanges { pagesViewModel.removePage(index) }
    }

    private fun appendPages(list: List<BBQPageBean>?) {
        if (!list.isNullOrEmpty()) {
            applyChanges {
                pagesViewModel.insertPages(pagesViewModel.count, list)
            }
        }
    }

    private fun prependPages(list: MutableList<BBQPageBean>?) {
        if (!list.isNullOrEmpty()) {
            // Reverses the caller's list in place before inserting at 0, e.g. [A, B, C] ends up as
            // C, B, A ahead of the old pages.
            list.reverse()
            applyChanges {
                pagesViewModel.insertPages(0, list)
            }
        }
    }

    fun addAllPages(list: List<BBQPageBean>?) {
        if (!list.isNullOrEmpty()) {
            applyChanges {
                pagesViewModel.removePages(list)
            }
        }
    }

    fun clearPages() {
        applyChanges { pagesViewModel.clear() }
    }

    /**
     * Ids come from the ViewModel and serve both DiffUtil and the fragment lookup in
     * findFragmentAt.
     */
    override fun getItemId(position: Int): Long {
        return pagesViewModel.getItemId(position)
    }

    override fun getPageBean(index: Int): BBQPageBean? {
        return pagesViewModel.getPage(index)
    }

    open val currentPage: BBQPageBean?
        get() = pagesViewModel.getPage(currentPosition)

    override val currentVideo: SingleVideoFragment?
        get() = currentFragment as SingleVideoFragment?

    override fun getCount(): Int {
        return pagesViewModel.count
    }

    override fun createFragment(position: Int): Fragment {
        // Positions outside 0 until count get a fragment with a null bean; inside the range the
        // bean is asserted non-null with !!, so a missing page throws.
        if (position in 0 until pagesViewModel.count) {
            val pageBean = pagesViewModel.getPage(position)
            return SingleVideoFragment.newInstance(fragmentArgs, pageBean!!)
        } else {
            return SingleVideoFragment.newInstance(fragmentArgs, null)
        }
    }

    override fun getVideoByKey(viewPageKey: String): SingleVideoFragment? {
        // -1 means the key is not held; otherwise the fragment is looked up by that position's
        // item id and is null if none is stored.
        return indexOfKey(viewPageKey)
                .takeIf { it >= 0 }
                ?.let { findFragmentAt(it) }
    }

    open fun findFragmentAt(position: Int): SingleVideoFragment? {
        val itemId = getItemId(position)
        return fragments.get(itemId) as SingleVideoFragment?
    }

    override fun getCurrentPageIndex(): Int {
        return currentPosition
    }

    private fun indexOfKey(key: String?): Int {
        return pagesViewModel.indexOfViewPageKey(key)
    }

    val pages: List<BBQPageBean>
        get() = pagesViewModel.pages

    fun cancelLoad() {
        pageLoader?.refresh()
    }

    /**
     * When nothing was held before, a full notifyDataSetChanged is sent; otherwise the id lists
     * are diffed with move detection, e.g. ids [1,2,3] becoming [4,1,2,3] dispatches one insert at
     * 0.
     */
    fun applyChanges(performChanges: () -> Unit) {
        if (useDiffUtil) {
            val sourceKeys = pagesViewModel.itemIds
            performChanges()
            val targetKeys = pagesViewModel.itemIds
            if (sourceKeys.isEmpty()) {
                notifyDataSetChanged()
            } else {
                DiffUtil.calculateDiff(PageDiffCallback(sourceKeys, targetKeys), true)
                        .dispatchUpdatesTo(this)
            }
        } else {
            val currentKey = pagesViewModel.getViewPageKey(currentPosition)
            performChanges()
            notifyDataSetChanged()
            if (currentKey != null && pagesViewModel.containsItemKey(currentKey)) {
                val index = pagesViewModel.indexOfViewPageKey(currentKey)
                viewPager2.setCurrentItem(index, false)
            }
        }
    }

    private val pageListener = object : FeedDataSource.SuccessCallback {
        override fun onSuccess(list: MutableList<BBQPageBean>?) {
            prependPages(list)
        }
    }

    /**
     * loadNext calls isLoadable first, then onDataLoaded before the pages change and
     * onDataAppended after they are added.
     */
    interface PageLoadListener {
        fun isLoadable(): Boolean
        fun onDataLoaded(list: List<BBQPageBean>?)
        fun onDataAppended(list: List<BBQPageBean>?)
    }

    /**
     * Items match when their ids are equal as Long, and contents count as equal whenever ids
     * match, so a page that keeps its id gets no change notification.
     */
    class PageDiffCallback(private val oldIds: List<Number>, private val newIds: List<Number>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldIds.size
        }

        override fun getNewListSize(): Int {
            return newIds.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldIds[oldItemPosition].toLong() == newIds[newItemPosition].toLong()
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame(oldItemPosition, newItemPosition)
        }

    }
}
