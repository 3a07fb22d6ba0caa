/*
 * Shows stored search tags in a two-column grid, switching to an empty state with the clear button
 * hidden when there are none. On onViewReady the presenter loads history, and it answers through
 * onTagsLoaded and onTagRemoved. Tapping a tag runs the search in the parent search fragment and
 * records the tag in both storage and the adapter. The fragment also hosts a hot-topic child
 * fragment and reports show and hide to statistics while it is not hidden.
 */
package app.common

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.search.bean.SearchTagBean
import com.bilibili.qing.R
import java.util.HashMap

class SearchHistoryFragment : PresenterFragment<SearchTagContract.SearchTagView, SearchHistoryPresenter>(), SearchTagContract.SearchTagView, PageStatsProvider {


    private var historyList: RecyclerView? = null
    private var clearButton: View? = null
    private var emptyView: View? = null
    private var adapter: SearchHistoryAdapter? = null
    /**
     * Shared by the layout manager and the spacing decoration, so columns and gaps agree.
     */
    private val spanCount = 2
    /**
     * Set through setFrom and returned by getArgs, which throws if setFrom was never called.
     */
    private var from: String? = null

    override fun createPresenter(): SearchHistoryPresenter {
        return createHistoryPresenter()
    }

    fun setFrom(from: String) {
        this.from = from
    }

    protected fun createHistoryPresenter(): SearchHistoryPresenter {
        return SearchHistoryPresenter(context)
    }

    /**
     * Views must be found before initRecyclerView, which uses historyList and creates the adapter
     * that the click listener below is set on.
     */
    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        historyList = view?.findViewById(R.id.history_list)
        clearButton = view?.findViewById(R.id.tag_clean)
        emptyView = view?.findViewById(R.id.tag_empty_text)
        initRecyclerView()
        adapter?.setItemClickListener(object : SearchHistoryAdapter.ClickListener<SearchTagBean> {

            // Starts the search, then records the tag in storage and in the adapter.
            override fun onItemClick(position: Int, item: SearchTagBean) {
                openSearch(item.tagName)
                getHistoryPresenter().addHistory(item)
                adapter!!.addTag(item)
            }

            // Only asks the presenter to remove the tag. The adapter item goes away when the
            // presenter answers through onTagRemoved.
            override fun onItemDelete(position: Int, item: SearchTagBean) {
                getHistoryPresenter().removeHistory(position, item)
            }
        })
        // Adds the hot-topic fragment only when the container is empty, so a recreated view does
        // not get a second copy.
        if (childFragmentManager.findFragmentById(R.id.interest_content) == null) {
            childFragmentManager.beginTransaction().add(R.id.interest_content, SearchHotTopicFragment.newInstance()).commit()
        }
        clearButton!!.setOnClickListener { showClearDialog() }
    }

    private fun initRecyclerView() {
        val itemSpace = resources.getDimensionPixelSize(R.dimen.item_spacing)
        historyList?.layoutManager = GridLayoutManager(historyList?.context, spanCount)
        adapter = SearchHistoryAdapter()
        historyList?.adapter = adapter
        historyList?.addItemDecoration(GridSpacingDecoration(spanCount, itemSpace, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * When the last tag is removed, the view switches to the empty state.
     */
    override fun onTagRemoved(index: Int, tag: SearchTagBean) {
        adapter?.removeItem(index)
        if (adapter != null && adapter!!.itemCount == 0) {
            showEmptyState()
        }
    }

    /**
     * Readiness loads the stored history through the presenter. reload() runs this same path.
     */
    override fun onViewReady() {
        getHistoryPresenter().loadHistory()
    }

    /**
     * A null or empty list shows the empty state. Otherwise the adapter is replaced and the list
     * is shown.
     */
    override fun onTagsLoaded(tags: List<SearchTagBean>?) {
        if (tags == null || tags.isEmpty()) {
            showEmptyState()
        } else {
            adapter?.setItems(tags)
            showHistoryList()
        }
    }

    /**
     * Does nothing before a presenter exists. Otherwise it stores the tag, adds it to the adapter
     * and reveals the list even if it was empty.
     */
    fun addTag(tagStr: String) {
        if (presenter == null) return
        val bean = SearchTagBean(tagStr)
        getHistoryPresenter().addHistory(bean)
        if (adapter != null) {
            adapter!!.addTag(bean)
        }
        showHistoryList()
    }

    fun getSearchHost(): SearchFragment? {
        // Null when there is no parent. A parent of any other type makes the cast throw.
        return parentFragment as SearchFragment?
    }

    private fun getHistoryPresenter(): SearchHistoryPresenter {
        return presenter as SearchHistoryPresenter
    }

    /**
     * The list with its clear button and the empty text are shown exclusively. Both toggles need
     * initViews to have run, since they dereference the views with !!.
     */
    private fun showHistoryList() {
        emptyView!!.visibility = View.GONE
        historyList!!.visibility = View.VISIBLE
        clearButton!!.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        emptyView!!.visibility = View.VISIBLE
        historyList!!.visibility = View.GONE
        clearButton!!.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Statistics show and hide are reported only while the fragment is not hidden, so the two
        // calls stay paired.
        if (!isHidden) {
            Statistics.getInstance().onFragmentShow(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) {
            Statistics.getInstance().onFragmentHide(this)
        }
    }

    override fun isTrack(): Boolean {
        return true
    }

    override fun getArgs(): Array<String> {
        return arrayOf(from!!)
    }

    override fun getPageName(): String {
        return "search-input"
    }

    /**
     * The negative button only closes the dialog. The positive one clears stored history, empties
     * the adapter and shows the empty state.
     */
    private fun showClearDialog() {
        BaseAlertDialog.Builder(context!!)
                .setTitle(R.string.clean_historic_records)
                .setMessage(context!!.getString(R.string.clean_historic_records_confirm))
                .setNegativeButton(R.string.think_more, null)
                .setPositiveButton(R.string.clean_historic_records, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        getHistoryPresenter().clearHistory()
                        adapter!!.setItems(null)
                        showEmptyState()
                    }

                })
                .createAndShow()
    }


    override fun getEventId(): String {
        return "bbq.search-input.0.0.pv"
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_fragment_search_history_v2
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Runs the same history load as onViewReady.
     */
    fun reload() {
        onViewReady()
    }

    fun openSearch(keyword: String) {
        // Does nothing when there is no parent search fragment.
        getSearchHost()?.let {
            it.updateResultQuery("3")
            it.searchFor(keyword)
        }

    }

    private var viewCache: HashMap<*, *>? = null


    companion object {

        /**
         * Creates the fragment with an empty argument bundle. The source for statistics is set
         * separately through setFrom.
         */
        fun newInstance(): SearchHistoryFragment {
            val args = Bundle()
            val fragment = SearchHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }


    fun clearViewCache() {
        viewCache?.clear()
    }
}
