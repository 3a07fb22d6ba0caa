/*
 * Shows the saved search words in a two-column grid and server-supplied hot words in a tag layout,
 * and starts a search when either is tapped. Once the view is ready it asks BgmSearchPresenter to
 * load both. The presenter answers through showHotWords, which fills the history grid, and through
 * showSearchResults, which fills the hot-word tags. A tap goes through search(), which hands the
 * word to the host BgmSearchActivity, records it in history and reloads the grid. Deletions go the
 * other way: the adapter asks the presenter to remove a word, and the presenter calls
 * onHistoryRemoved with the row to drop.
 */
package app.common

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.editor.bgm.bean.BgmSearchHotWordBean
import com.bilibili.bbq.editor.bgm.search.BgmSearchActivity
import com.bilibili.bbq.editor.bgm.widget.taglayout.SearchTagLayout
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent

class BgmSearchFragment : PresenterFragment<BgmSearchContract.BgmSearchView, BgmSearchPresenter>(), BgmSearchContract.BgmSearchView {
    private var clearHistoryButton: TextView? = null
    private var historyRecyclerView: RecyclerView? = null
    private var emptyHistoryView: TextView? = null

    private var hotWordLayout: LinearLayout? = null
    private var hotWordTagLayout: SearchTagLayout<BgmSearchHotWordBean>? = null


    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_bgm_fragment_search
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        initHistoryViews(view)
        initHotWordViews(view)
    }

    /**
     * Holds the history words in the same order as the presenter's list, because removals are
     * applied at the presenter's index (see onHistoryRemoved).
     */
    private var historyAdapter: HotWordAdapter? = null


    private fun initHistoryViews(view: View) {
        // Without a context no views are bound, so every field stays null and the null-safe calls
        // elsewhere do nothing.
        val context = context ?: return
        clearHistoryButton = view.findViewById(R.id.tv_clear_search_history)
        historyRecyclerView = view.findViewById(R.id.rv_search_history)
        emptyHistoryView = view.findViewById(R.id.tv_search_history_empty)
        clearHistoryButton?.setOnClickListener {
            TrackEvent.Builder()
                    .setEventId("bbq.music-search.history.clear.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send()
            // The presenter's stored list and the adapter are emptied separately, because neither
            // one clears the other.
            presenter?.clearHistory()
            historyAdapter?.clear()
        }
        historyAdapter = HotWordAdapter(context, object : HotWordAdapter.HotWordListener {
            override fun onWordClick(item: BgmSearchHotWordBean, position: Int) {
                // 2: search started from a history word
                searchByHotWord(item, 2)
            }

            // The position argument is not used here; the row is removed only when the presenter
            // confirms through onHistoryRemoved.
            override fun onWordDelete(item: BgmSearchHotWordBean, position: Int) {
                TrackEvent.Builder()
                        .setEventId("bbq.music-search.history.delete.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build().send()
                presenter?.removeHistory(item)
            }
        })
        // Keeps the clear button, the grid and the empty label in step with the adapter's item
        // count after bulk changes and removals.
        historyAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateHistoryVisibility()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateHistoryVisibility()
                // With setHasFixedSize(true) the RecyclerView does not resize itself when its
                // contents change, so a layout pass is requested 350 ms later to let it shrink
                // once the row is gone.
                historyRecyclerView?.postDelayed(object : Runnable {
                    override fun run() {
                        historyRecyclerView?.requestLayout()
                    }
                }, 350L)
            }
        })
        historyRecyclerView?.adapter = historyAdapter
        historyRecyclerView?.layoutManager = GridLayoutManager(context, 2)
        historyRecyclerView?.setHasFixedSize(true)
        historyRecyclerView?.addItemDecoration(GridSpacingDecoration(2,
                DensityUtils.dp2px(context, 12.0f), false))
    }

    /**
     * A non-empty list hides the empty label as INVISIBLE, which keeps its space. An empty list
     * removes the button and the grid with GONE. Example: deleting the last word gives size 0, so
     * only the empty label shows.
     */
    private fun updateHistoryVisibility() {
        val size = historyAdapter?.itemCount ?: 0
        if (size > 0) {
            clearHistoryButton?.visibility = View.VISIBLE
            historyRecyclerView?.visibility = View.VISIBLE
            emptyHistoryView?.visibility = View.INVISIBLE
        } else {
            clearHistoryButton?.visibility = View.GONE
            historyRecyclerView?.visibility = View.GONE
            emptyHistoryView?.visibility = View.VISIBLE
        }
    }

    private fun initHotWordViews(view: View) {
        val context = context ?: return
        hotWordLayout = view.findViewById(R.id.ll_search_hotword)
        hotWordTagLayout = view.findViewById(R.id.tl_hotword)
        hotWordTagLayout?.setHasDelete(false)
        hotWordTagLayout?.setSpacing(DensityUtils.dp2px(context, 12.0f))
        hotWordTagLayout?.setOnTagSelectedListener(object : SearchTagLayout.TagView.OnTagSelectedListener<BgmSearchHotWordBean> {
            override fun onTagClick(view: SearchTagLayout.TagView, position: Int, tag: BgmSearchHotWordBean) {
                // 3: search started from a hot word
                searchByHotWord(tag, 3)
            }

            override fun onTagDelete(view: SearchTagLayout.TagView, position: Int, tag: BgmSearchHotWordBean) {
                presenter?.removeHistory(tag)
            }
        })
    }

    override fun onViewReady() {
        super.onViewReady()
        presenter?.loadHistory()
        presenter?.loadHotWords()
    }

    /**
     * Receives the history words from presenter.loadHistory and replaces the grid's contents with
     * a mutable copy of them.
     */
    override fun showHotWords(itemList: List<BgmSearchHotWordBean>) {
        historyAdapter?.setItems(itemList.toMutableList())
    }

    /**
     * position is the word's index in the presenter's list, taken before the word was removed.
     */
    override fun onHistoryRemoved(item: BgmSearchHotWordBean, position: Int) {
        historyAdapter?.removeItem(position)
    }

    /**
     * Receives the hot words from presenter.loadHotWords. A null list, which is what a fetch error
     * produces, or an empty list hides the whole hot-word section instead of showing empty tags.
     */
    override fun showSearchResults(list: List<BgmSearchHotWordBean>?) {
        if (list?.size ?: 0 > 0) {
            setHotWordLayoutVisible(true)
            hotWordTagLayout?.setData(list)
        } else {
            setHotWordLayoutVisible(false)
        }
    }

    private fun setHotWordLayoutVisible(visible: Boolean) {
        hotWordLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun searchByHotWord(bean: BgmSearchHotWordBean, i: Int) {
        // A null or empty word becomes an empty query rather than being skipped.
        val queryText = if (!TextUtils.isEmpty(bean.word)) bean.word else ""
        search(queryText, i)
    }


    /**
     * When offline the tap is ignored and history is not touched. from is 1 for typed queries, 2
     * for history words and 3 for hot words, which selects the tracking event in
     * BgmSearchResultFragment. Reloading after addHistory re-reads the saved list, so the tapped
     * word moves to the front of the grid.
     */
    fun search(queryText: String, from: Int) {
        if (!NetworkMonitor.getInstance().isConnected) {
            return
        }
        val activity = this.activity as? BgmSearchActivity
        activity?.search(queryText, from)
        presenter?.addHistory(BgmSearchHotWordBean(queryText))
        presenter?.loadHistory()
    }

    override fun createPresenter(): BgmSearchPresenter {
        return newPresenter()
    }

    private fun newPresenter(): BgmSearchPresenter {
        // Requires the fragment to be attached, because the !! throws when context is null.
        return BgmSearchPresenter(context!!)
    }

    /**
     * Returns false unconditionally.
     */
    fun isSearchEnabled(): Boolean {
        return false
    }

    companion object {

        /**
         * The given bundle, which may be null, becomes the fragment's arguments unchanged.
         */
        fun newInstanceWithBundle(bundle: Bundle?): BgmSearchFragment {
            return BgmSearchFragment().apply {
                arguments = bundle
            }
        }

        fun newInstance(): BgmSearchFragment {
            val bundle = Bundle()
            return newInstanceWithBundle(bundle)
        }

    }


}
