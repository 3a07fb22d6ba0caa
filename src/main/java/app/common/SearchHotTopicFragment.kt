/*
 * Shows the hot search tags and keeps a short search history in preferences. Once the view is
 * ready, the presenter loads hot topics and calls showData, which fills the tag layout only once
 * per view and records one show event per tag. Tapping a tag moves it to the front of the stored
 * history, capped at six entries, then asks the parent history fragment to reload and open a
 * search for that tag. isSameAsCurrent compares new results with the last shown list by tag name.
 */
package app.common

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bilibili.base.BasePreferences
import com.bilibili.bbq.search.bean.HotTopicResult
import com.bilibili.bbq.search.bean.SearchTagBean
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.editor.bgm.widget.taglayout.SearchTagLayout
import com.bilibili.qing.R
import java.util.ArrayList
import java.util.HashMap

class SearchHotTopicFragment : PresenterFragment<HotTopicContract.View2, HotTopicPresenter>(), HotTopicContract.View2 {
    private var tagLayout: SearchTagLayout<SearchTagBean>? = null
    private var searchAllView: TextView? = null

    /**
     * The last result that was put into the tag layout, used by isSameAsCurrent and the show
     * events.
     */
    private var hotTopicResult: HotTopicResult? = null

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Preference key whose value is the search history as a JSON array of strings.
     */
    private val historyKey: String = "searchHistory"

    override fun createPresenter(): HotTopicPresenter {
        return HotTopicPresenter()
    }

    override fun onViewReady() {
        super.onViewReady()
        presenter.loadHotTopics(false)
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        tagLayout = view?.findViewById(R.id.tag_layout)
        searchAllView = view?.findViewById(R.id.tv_we_search_all)
    }

    override fun showData(replace: Boolean, result: HotTopicResult) {
        // An empty hot list hides the search-all view and leaves the tags untouched.
        if (result.hotList.isEmpty() == true) {
            searchAllView?.visibility = View.GONE
            return
        }
        // Once the tag layout holds data, later results are ignored.
        if (tagLayout?.getData() != null && tagLayout?.getData()?.isEmpty() == false) return
        if (isSameAsCurrent(result)) return
        this.hotTopicResult = result
        tagLayout?.setHasDelete(false)
        tagLayout?.setOnTagSelectedListener(object : SearchTagLayout.TagView.OnTagSelectedListener<SearchTagBean> {
            override fun onTagClick(v: SearchTagLayout.TagView, position: Int, tag: SearchTagBean) {
                val ctx = v.context as Activity
                val bp = BasePreferences(ctx)
                // If parsing gives null, the code falls back to an empty list.
                var searchHistory = JSON.parseArray(bp.getString(historyKey, ""), String::class.java)
                if (searchHistory == null) {
                    searchHistory = ArrayList()
                }
                // Removing before inserting at index 0 keeps each tag once and most recent first;
                // with [a,b,c,d,e,f], tapping g gives [g,a,b,c,d,e], while tapping c gives
                // [c,a,b,d,e,f].
                searchHistory.remove(tag.tagName)
                searchHistory.add(0, tag.tagName)
                // A single removal is enough when the stored list had at most six entries, since
                // one tap adds at most one.
                if (searchHistory.size > 6) {
                    searchHistory.removeAt(searchHistory.size - 1)
                }
                bp.putString(historyKey, JSON.toJSONString(searchHistory))

                (parentFragment as? SearchHistoryFragment)?.reload()
                if (parentFragment != null) {
                    (parentFragment as SearchHistoryFragment).openSearch(tag.tagName)
                }

                val hotEvent = TrackEvent.Builder().setEventId("bbq.search-input.searchhot.0.click").setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(position)
                hotEvent.build().send()


            }

            override fun onTagDelete(v: SearchTagLayout.TagView, position: Int, tag: SearchTagBean) {}
        })
        // 热搜词曝光埋点
        if (hotTopicResult != null && CollectionUtils.isNotEmpty(hotTopicResult!!.hotList)) {
            val hotListSize = hotTopicResult!!.hotList.size
            for (i in 0 until hotListSize) {
                val hotShowEvent =
                    TrackEvent.Builder().setEventId("bbq.search-input.searchhot.0.show").setType(EventType.EVENT_TYPE_SHOW).withArg5(i)
                hotShowEvent.build().send()
            }
        }
        tagLayout?.setData(hotTopicResult?.hotList)
    }

    /**
     * True only when a current non-empty list exists and both lists have the same size and the
     * same tagName at every index; [a,b] against [b,a] is false.
     */
    private fun isSameAsCurrent(result: HotTopicResult): Boolean {
        if (hotTopicResult?.hotList == null || hotTopicResult?.hotList?.isEmpty() == true) return false
        val listCurrent = hotTopicResult?.hotList
        val listNew = result.hotList
        if (listCurrent == null || listCurrent.size != listNew.size) return false
        // 比较每一项是否相同，这里不能比较是否为同一对象
        for (i in listCurrent.indices) {
            if (hotTopicResult?.hotList?.get(i)?.tagName != listNew[i].tagName) return false
        }
        return true
    }

    override fun isCancelled(): Boolean = isShowing()

    override fun showEmpty2() {
    }

    override fun showError(replace: Boolean, message: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_item_search_hresult
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): SearchHotTopicFragment {
            val arguments = Bundle()
            val fragment = SearchHotTopicFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
