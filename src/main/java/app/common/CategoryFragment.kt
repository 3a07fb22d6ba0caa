/*
 * Shows one category's video cards in a two-column staggered grid and reports page visibility to
 * Statistics. The category string from the arguments becomes queryKey, which keys the first load,
 * each later page requested by the endless scroll listener, the adapter's key prefix, the loader
 * release in onDestroy and the stats arguments. Results that carry a follow state update the
 * matching card in place. getItemRect finds the window position of a visible card by its video id.
 * Build the fragment through newInstance so that initViews finds the category argument.
 */
package app.common

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean
import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult
import tv.danmaku.android.log.BLog

/**
 * 分区页面
 */
class CategoryFragment : BaseSearchCardsFragment<CardsContentVideoResult>() , SearchDataSource, PageStatsProvider {
    private var isCancelled = false


    override fun createPresenter(): CardsPresenter<CardsContentVideoResult> = VideoCardsPresenter()

    override fun isCancelled(): Boolean {
        return isCancelled
    }


    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)

        // The non-null String cast needs the argument that newInstance stores under this key.
        val category = arguments?.get("key_category") as String

        queryKey = category

        // Two columns laid out vertically; the same manager is shared with both scroll listeners
        // added below.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.apply {
            setItemPrefetchEnabled(true)
            // With gap handling off, the manager does not rearrange items to close gaps on its
            // own; ScrollStateListener instead drops span assignments on every scroll state
            // change.
            setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
            setOrientation(StaggeredGridLayoutManager.VERTICAL)
        }

        // Each time the listener asks for more, the presenter is asked for the next batch under
        // the same queryKey.
        pageHelper = (object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int, view: RecyclerView) {
                presenter.loadCards(true, false, queryKey)
            }
        })

        recyclerView?.addOnScrollListener(pageHelper as EndlessScrollListener)
        recyclerView?.addOnScrollListener(ScrollStateListener(layoutManager))

        adapter?.keyPrefix = queryKey
        recyclerView?.setLayoutManager(layoutManager)

        // The first load needs an attached activity; with none, nothing is loaded here.
        activity?.let { presenter.loadVideoCards(it, queryKey) }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 请求码2233的结果带回用户的关注状态
        if (2233 == requestCode && Activity.RESULT_OK == resultCode && data != null && adapter != null) {
            // -1 marks a missing extra, and both extras must be present before any card changes.
            val uid = data.getLongExtra("userId", -1L)
            val followState = data.getIntExtra("followState", -1)

            if (uid != -1L && followState != -1) {
                val contentList = adapter?.items


                // The break stops at the first card whose author mid matches, so only that one
                // card is updated even if the same user appears again.
                for (i in contentList!!.indices) {
                    val cardsContentResult = contentList[i]
                    if (cardsContentResult is CardsContentVideoResult) {
                        val userInfo = cardsContentResult.userInfo
                        if (userInfo != null && userInfo.mid == uid) {
                            cardsContentResult.userInfo?.mFollowState = followState
                            // The payload lets the adapter rebind just that part of the item
                            // instead of the whole view.
                            adapter?.notifyItemChanged(i, "WaterfallBindingModel.favouriteText")
                            break
                        }
                    }
                }
            }
        }
    }


    private class ScrollStateListener constructor(
        private val layoutManager: StaggeredGridLayoutManager
    ) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView : RecyclerView, newState : Int) {
            // Span assignments are dropped on every state change so the staggered layout can
            // rebalance; item decorations are redrawn only once scrolling reaches idle.
            layoutManager.invalidateSpanAssignments()
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.invalidateItemDecorations()
            }
        }
    }


    /**
     * 滚动到指定的item
     */
    override fun showPage(position: Int) {
        // Out-of-range positions, negatives included, are ignored rather than scrolled to.
        if (position >= 0 && position < adapter?.itemCount!!) {
            recyclerView?.scrollToPosition(position)
        }
    }

    /**
     * 返回可见item中与pageBean对应的item在窗口中的Rect, 找不到时返回null
     */
    override fun getItemRect(pageBean: BBQPageBean): Rect? {

        val id = pageBean.originParam.mSvid
        val videoItemRect = Rect()
        if (recyclerView != null) {
            val manager = recyclerView?.layoutManager as StaggeredGridLayoutManager?
            val firstVisiblePositions = IntArray(2)
            val lastVisiblePositions = IntArray(2)
            if (manager != null) {
                manager.findFirstVisibleItemPositions(firstVisiblePositions)
            }
            if (manager != null) {
                manager.findLastVisibleItemPositions(lastVisiblePositions)
            }
            // The scan runs from the smallest first position to the largest last one, so firsts
            // [4, 5] and lasts [9, 10] give the range 4..10; negative bounds are clamped to 0.
            val firstVisiblePosition = if (firstVisiblePositions[0] > firstVisiblePositions[1]) firstVisiblePositions[1] else firstVisiblePositions[0]
            var lastVisiblePosition = if (lastVisiblePositions[0] > lastVisiblePositions[1]) lastVisiblePositions[0] else lastVisiblePositions[1]
            if (lastVisiblePosition < 0) {
                lastVisiblePosition = 0
            }
            for (i in Math.max(firstVisiblePosition, 0)..lastVisiblePosition) {
                val holder = recyclerView?.findViewHolderForAdapterPosition(i)
                val videoData = adapter?.items?.get(i) as BBQVideoUrlBean.VideoData

                //找出item 在rect中的位置
                if (videoData.mSvid == id) {
                    val location = IntArray(2)
                    // The item's top-left in window coordinates plus its size gives the rect, so
                    // location (20, 300) with a 500x800 view yields left 20, top 300, right 520,
                    // bottom 1100.
                    holder!!.itemView.getLocationInWindow(location)
                    videoItemRect.left = location[0]
                    videoItemRect.top = location[1]
                    videoItemRect.right = videoItemRect.left + holder.itemView.width
                    videoItemRect.bottom = videoItemRect.top + holder.itemView.height
                    return videoItemRect
                }
                if (i == lastVisiblePosition) {
                    return null
                }
            }


        }

        return null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Show is reported only once the fragment is added. Hide is reported only while Statistics
        // still records this page's name as current, so another page's record is left alone.
        if (isVisibleToUser && isAdded()) {
            Statistics.getInstance().onFragmentShow(this)
        } else if (!isVisibleToUser && pageName == Statistics.getInstance().getCurrentPageName()) {
            Statistics.getInstance().onFragmentHide(this)
        }

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(cardsInfoKey, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the loader under the same queryKey used for loading; this is skipped if the
        // activity is already gone.
        activity?.let { presenter.releaseLoader(it, queryKey) }
    }


    /**
     * Despite the logged text, this reports the page as shown; refresh below reports it as hidden.
     */
    override fun updateParams(extras: Map<String, Any>) {
        BLog.e(TAG, "onPageSelected")
        Statistics.getInstance().onFragmentShow(this)
    }

    override fun refresh() {
        BLog.e(TAG, "onPageUnselected")
        Statistics.getInstance().onFragmentHide(this)
    }

    override fun release() {
        onRefresh()

    }

    override fun getArgs(): Array<String> {
        return arrayOf(queryKey)
    }

    override fun getEventId(): String {
        return "bbq.category.0.0.pv"
    }


    /**
     * setUserVisibleHint compares this name with Statistics' current page name to decide whether
     * to report a hide.
     */
    override fun getPageName(): String {
        return "explore"
    }

    override fun isTrack(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory{
        private const val TAG = "CategoryFragment"

        /**
         * Stores the category under the key that initViews reads back.
         */
        fun newInstance(category: String?) =
            CategoryFragment().apply {
                arguments = Bundle().apply {
                    putString("key_category", category)
                }
            }
    }
}
