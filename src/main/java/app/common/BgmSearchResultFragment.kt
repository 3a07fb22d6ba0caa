/*
 * Runs keyword searches for background music and pages through the results in the list that
 * BgmListFragment provides. search() sets the query and its source and forces a refresh; otherwise
 * loadData takes the query from the "bgmQueryText" argument the first time. Each request gets a
 * new requestId, and only the latest request may update the list, the cursor, hasMore and the
 * loading flag. Every successful response is sent as a click event tagged with how the search was
 * started.
 */
package app.common

import android.os.Bundle
import android.text.TextUtils
import com.bilibili.bbq.editor.bgm.bean.BgmSearchListBean
import com.bilibili.bbq.editor.bgm.network.BgmRepository
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import app.common.ApiCallback
import tv.danmaku.android.log.BLog

class BgmSearchResultFragment : BgmListFragment() {


    private var queryText: String? = null
    /**
     * Records how the current query was started (1 typed, 2 history word, 3 hot word) and selects
     * the tracking event.
     */
    private var searchSource = 1
    /**
     * Incremented for each request; a callback whose captured id differs from this value is stale
     * and ignored.
     */
    private var requestId = 0


    override fun loadData(refreshData: Boolean) {
        super.loadData(refreshData)
        // The arguments are read only while no query is set, so they never overwrite a query set
        // by search().
        if (queryText == null) {
            queryText = arguments?.getString("bgmQueryText")
        }
        // Only list type 1, which newInstance always sets, performs a search.
        if (listType == 1) {
            loadBgmList(refreshData, queryText)
        }
    }

    fun search(newQueryText: String, searchSource: Int) {
        setQueryText(newQueryText)
        setSearchSource(searchSource)
        loadData(true)
    }

    /** Empties the result list; the next search starts from the first page. */
    fun clearResults() {
        adapter?.clear()
        cursor = ""
        hasMore = true
    }

    /** Back is consumed only while a result can be selected in place (see isSelectionEnabled). */
    fun handleBackPressed(): Boolean = isSelectionEnabled()

    private fun setQueryText(queryText: String?) {
        this.queryText = queryText
    }

    private fun setSearchSource(searchSource: Int) {
        this.searchSource = searchSource
    }

    private fun loadBgmList(refreshData: Boolean, queryText: String?) {
        // Skips next-page loads while a request is in flight or once the server reports no
        // more. A refresh still runs after hasMore is false and replaces any request in flight.
        if (loading && !refreshData || !hasMore && !refreshData) {
            return
        }
        loading = true
        // Example: a search with id 1 is followed by one with id 2 before the first returns. The
        // first response sees 1 != 2 and is dropped, so older results never replace newer ones.
        val currentRequest = ++requestId
        var requestCursor = cursor
        if (refreshData) {
            showContent()
            // A refresh asks for the first page, but the stored cursor changes only when a
            // response succeeds.
            requestCursor = ""
        }
        BgmRepository.searchBgm(queryText
                ?: "", requestCursor, object : ApiCallback<BgmSearchListBean>() {
            override fun onDataSuccess(data: BgmSearchListBean?) {
                if (currentRequest != requestId) {
                    return
                }
                BLog.vfmt("BgmSearchResultFragment", "getBgmListByKeyword...onDataSuccess...data=%s", data)
                // This is reported on every successful response, next pages included, with that
                // page's item count.
                reportSearch(this@BgmSearchResultFragment.queryText
                        ?: "", data?.list?.size ?: 0)
                loading = false
                val list = data?.list
                if (!list.isNullOrEmpty()) {
                    if (refreshData) {
                        adapter?.setItems(list)
                    } else {
                        adapter?.addItems(list)
                    }
                    // Another page is allowed only when the server sends exactly 1.
                    hasMore = data?.hasMore == 1
                    cursor = data?.cursorValue ?: ""
                    if (refreshData) {
                        showContent()
                    }
                } else {
                    if (refreshData) {
                        showEmpty()
                    }
                    // An empty page ends paging; the guard above still lets a later refresh run.
                    hasMore = false
                }
            }

            override fun onError(t: Throwable?) {
                if (currentRequest != requestId) {
                    return
                }

                BLog.wfmt("BgmSearchResultFragment", "getBgmListByKeyword...onError...t=%s", t?.fillInStackTrace())
                // The cursor and hasMore are left unchanged, so a retry asks for the same page
                // again.
                loading = false
                scrollListener?.markBusy()
                showError()
            }
        })

    }

    private fun reportSearch(queryText: String, size: Int) {

        // 1: typed query, 2: history word, 3: hot word
        val eventId = when (searchSource) {
            1 -> "bbq.music-search.input.search.click"
            2 -> "bbq.music-search.history.select.click"
            3 -> "bbq.music-search.hot.select.click"
            else -> "bbq.music-search.input.search.click"
        }
        TrackEvent.Builder().setEventId(eventId).setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(queryText)
                .withArg6(size)
                .build().send()
    }

    companion object {

        fun newInstance(queryText: String? = ""): BgmSearchResultFragment {
            val bundle = Bundle()
            // A null or empty query is left out of the arguments, so loadData finds no query and
            // searches with an empty string.
            if (!TextUtils.isEmpty(queryText)) {
                bundle.putString("bgmQueryText", queryText)
            }
            return newInstance(bundle)
        }

        private fun newInstance(args: Bundle): BgmSearchResultFragment {
            val fragment = BgmSearchResultFragment()
            // The list type is set both on the field and in the arguments under "bgmListType".
            fragment.listType = 1
            args.putInt("bgmListType", 1)
            fragment.arguments = args
            return fragment
        }

    }


}
