/*
 * Shows recommended users in a grid while the follow feed is empty, and lets pull-to-refresh load
 * follow-page data instead. onViewReady asks the presenter for the recommendation list, which
 * comes back through onRecommendListLoaded or showLoadError. A refresh or error retry asks for
 * follow-page data, and onFollowPageExpLoaded passes it to the parent FeedWrapperFragment, which
 * replaces this fragment. The fragment must be hosted by FeedWrapperFragment.
 */
package com.bilibili.bbq.feed.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DensityUtils
import app.common.DownloadHost
import app.common.FragmentCallbacks
import app.common.PresenterFragment
import com.bilibili.bbq.baseui.widget.refreshview.RefreshLayout
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.core.extension.withMargins
import com.bilibili.bbq.feed.adapter.RecommendUserAdapter
import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean
import com.bilibili.bbq.login.bean.RecommendListBean
import com.bilibili.bbq.login.bean.RecommendUserInfoBean
import com.bilibili.qing.R

class RecommendFeedFragment : PresenterFragment<FollowView, FollowFeedPresenter>(), DownloadHost.DownloadResultListener,
        FragmentCallbacks, FollowView {
    companion object {
        fun newInstance(): RecommendFeedFragment {
            return RecommendFeedFragment()
        }
    }

    private lateinit var refreshLayout: RefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecommendUserAdapter

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        // The error retry runs onRefresh, so it loads follow-page data rather than reloading the
        // recommendation list.
        stateLayout.setOnRetryClickListener { onRefresh() }
        // The layout must contain both views, because the lookups are force-unwrapped.
        refreshLayout = stateLayout.findViewById<RefreshLayout>(R.id.refresh)!!
        refreshLayout.setHeadHeight(DensityUtils.dp2px(context, 100f))
        refreshLayout.setOnRefreshListener(this)

        recyclerView = stateLayout.findViewById<RecyclerView>(R.id.list)!!
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        adapter = RecommendUserAdapter(null)
        // The grid has 3 columns. FeedSpanSizeLookup makes position 0 span all of them, which is
        // the blank header added in onRecommendListLoaded.
        val gridLayoutManager = GridLayoutManager(view!!.context, 3)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = adapter
        val feedSpanSizeLookup = FeedSpanSizeLookup()
        gridLayoutManager.spanSizeLookup = feedSpanSizeLookup
        stateLayout.withMargins(bottom = dp2px(context!!, 58f).toInt())
    }

    override fun createPresenter(): FollowFeedPresenter {
        return FollowFeedPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_fragment_feed_empty
    }

    override fun onViewReady() {
        super.onViewReady()
        presenter.loadRecommendList()
    }

    /**
     * Replaces earlier content: old items are cleared, a blank RecommendUserInfoBean goes first as
     * the full-width header, then the list follows. Example: 5 users make 6 items, laid out as a
     * header row, a row of 3 users and a row of 2.
     */
    override fun onRecommendListLoaded(list: RecommendListBean) {
        stateLayout.initContent()
        showRefreshing(false)
        if (adapter.itemCount > 0) {
            adapter.clearItems()
        }
        adapter.addItem(RecommendUserInfoBean())
        adapter.addAll(list.list as List<Any>)
    }

    override fun onRetry() {

    }

    override fun onLoadMore() {
    }

    override fun showLoadError() {
        showRefreshing(false)
        stateLayout.showError()
    }

    /**
     * Stops the spinner, then hands the data to the parent, which shows the follow page in place
     * of this fragment.
     */
    override fun onFollowPageExpLoaded(data: BBQFollowPageExpBean) {
        showRefreshing(false)
        (parentFragment as FeedWrapperFragment).showFollowPage(data)
    }


    override fun onRefresh() {
        presenter.loadFollowPageExp()
    }

    override fun onPageShow() {
    }

    /**
     * When hidden and not already refreshing, shows the spinner and starts loading follow-page
     * data.
     */
    override fun onPageHide() {
        if (!refreshLayout.isRefreshing) {
            showRefreshing(true)
            onRefresh()
        }
    }

    /**
     * Posted to the layout's queue, so the change applies after the current message and can be
     * called from any presenter callback.
     */
    private fun showRefreshing(refreshing: Boolean) {
        refreshLayout.post { refreshLayout.isRefreshing = refreshing }
    }
}
