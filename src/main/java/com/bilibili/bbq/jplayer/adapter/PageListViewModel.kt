/*
 * Holds the ordered pages of a pager and gives each page a key of the form svid#sequence. The
 * sequence comes from a counter that only grows within this ViewModel. The sequence part of the
 * key serves as the item id, so a page keeps its id when it moves and gets a new one when it is
 * inserted or replaced. Index-based methods do nothing, or return null, for positions outside 0
 * until count.
 */
package com.bilibili.bbq.jplayer.adapter

import androidx.lifecycle.ViewModel
import com.bilibili.bbq.jplayer.bean.BBQPageBean

class PageListViewModel : ViewModel() {

    /**
     * Incremented for every key assigned, so no two keys from this instance share a sequence.
     */
    private var keySequence = 0L

    val pages: MutableList<BBQPageBean> = ArrayList()

    fun indexOfViewPageKey(svidKey: String?): Int {
        pages.forEachIndexed { index, item ->
            if (item.originParam.viewPageKey == svidKey) {
                return index
            }
        }
        return -1
    }

    fun getViewPageKey(index: Int): String? {
        return if (index in 0..(this.count - 1)) {
            pages[index].originParam?.viewPageKey
        } else {
            null
        }
    }

    fun getPage(index: Int): BBQPageBean? {
        return if (index in 0..(this.count - 1)) {
            pages[index]
        } else {
            null
        }
    }

    fun getItemId(position: Int): Long {
        // A position with no page falls back to "-1#-1", which gives id -1.
        val key = getViewPageKey(position) ?: "-1#-1"
        return parseItemId(key)
    }

    fun containsItemKey(itemKey: String): Boolean {
        pages.forEach { item ->
            if (item.originParam.viewPageKey == itemKey) {
                return true
            }
        }
        return false
    }

    fun insertPages(index: Int, data: List<BBQPageBean>?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // index equal to count is allowed and appends at the end; anything beyond is dropped
        // silently.
        if (index > count || index < 0) {
            return
        }
        data?.forEach {
            // Example: a page with svid 42 inserted when keySequence is 7 gets key "42#7" and item
            // id 7.
            it.originParam.viewPageKey =
                buildViewPageKey(it.originParam.mSvid, keySequence++)
        }
        if (data != null) {
            pages.addAll(index, data)
        }
    }

    fun setPage(index: Int, data: BBQPageBean) {
        if (index in 0..(this.count - 1)) {
            // A replaced page gets a fresh key, so its item id changes even when the svid is the
            // same.
            data.originParam.viewPageKey =
                buildViewPageKey(data.originParam.mSvid, keySequence++)
            pages[index] = data
        }
    }

    fun removePage(index: Int) {
        if (index in 0..(this.count - 1)) {
            pages.removeAt(index)
        }
    }

    fun removePages(more: List<BBQPageBean>) {
        if (more.isEmpty()) return
        // Removes every page that equals any element of more, using BBQPageBean's equals.
        pages.removeAll(more)
    }

    fun clear() {
        pages.clear()
    }

    val itemIds: List<Long>
        get() = (0 until count).map { getItemId(it) }

    val count: Int
        get() = pages.size

    private fun buildViewPageKey(svid: Long, sequence: Long): String = "$svid#$sequence"

    /**
     * @param itemKey viewPageKey, Svid#Sequence
     */
    private fun parseItemId(itemKey: String): Long {
        val dataArr = itemKey.split("#")
        // The text after the first '#' is the sequence, so "42#7" yields 7.
        return dataArr[1].toLong()
    }
}
