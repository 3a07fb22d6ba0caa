/*
 * Base fragment for a paged list of search result cards shown inside a state layout that switches
 * between loading, empty, error and content views, with pull-to-refresh. initViews builds the list
 * and attaches the adapter, and onViewReady then either shows the restored list or starts the
 * first load. The presenter's loadCards calls come back through showData, showEmpty3 and
 * showError, which update the adapter, the refresh spinner and the state layout. Every load uses
 * the current queryKey, and subclasses must assign pageHelper before any refresh, because release
 * dereferences it with !!.
 */
package app.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.searchv2.bean.CardsContentResult
import com.bilibili.bbq.searchv2.bean.CardsContentResultBean
import com.bilibili.bbq.searchv2.widget.RefreshLayout
import com.bilibili.qing.R
import java.util.HashMap

abstract class BaseSearchCardsFragment<T : CardsContentResult> : PresenterFragment<CardsContract.View2<T>, CardsPresenter<T>>(),
        CardsContract.View2<T>, DownloadHost.DownloadResultListener {
    protected var recyclerView: RecyclerView? = null
        private set
    protected var adapter: CardsContentAdapter? = null
        private set
    protected var pageHelper: EndlessScrollListener? = null
    private var refreshLayout: RefreshLayout? = null
    /**
     * Read from the saved bundle under cardsInfoKey; when true, initViews keeps the existing
     * adapter and onViewReady skips the initial load.
     */
    private var restoredFromState = false

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Sent with every loadCards call: retry, first load and pull-to-refresh.
     */
    protected var queryKey: String = ""

    val cardsInfoKey = "save_cards_info"

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        if (savedInstanceState != null) {
            restoredFromState = savedInstanceState.getBoolean(cardsInfoKey)
        }
        // Retry puts the layout back into loading and asks for a full replacing load (first
        // argument true).
        stateLayout!!.setOnRetryClickListener { stateLayout!!.showLoading(); presenter.loadCards(true, false, queryKey); }

        stateLayout!!.showContent(R.layout.bbq_layout_pagecontent_list)
        refreshLayout = stateLayout!!.findViewById(R.id.refresh)

        // A fresh start gets a new adapter, while a restored view reuses whatever adapter this
        // instance already holds, together with its items.
        if (!restoredFromState) {
            adapter = CardsContentAdapter()
        }
        recyclerView = stateLayout!!.findViewById(R.id.list)
        recyclerView?.adapter = adapter
        recyclerView?.setPadding(0, 0, 0, 0)
        // One-shot listener that clears the list's top margin after the first layout pass, then
        // unregisters so it does not run on every later layout.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                (recyclerView?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
                recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        refreshLayout?.setOnRefreshListener(this)
    }

    override fun onViewReady() {
        if (restoredFromState) {
            // A restored list with no items shows the empty view with its hint and image instead
            // of loading again.
            if (adapter!!.itemCount <= 0) {
                stateLayout!!.showEmpty()
                stateLayout!!.findViewById<TextView>(R.id.empty_hint_2)?.setText(R.string.explore_find_nothing)
                stateLayout!!.findViewById<ImageView>(R.id.empty_image)?.setImageDrawable(ContextCompat.getDrawable(this@BaseSearchCardsFragment.context!!, R.drawable.bbq_img_empty_video))
            }
        } else {
            refresh()
        }
    }

    private fun refresh() {
        // Loads only when the list is empty; if items are already present, this does nothing.
        if (adapter!!.itemCount <= 0) {
            stateLayout!!.showLoading()
            // Clears the adapter, the presenter's request flag and the paging helper so the new
            // load starts from the first page.
            release()
            presenter.loadCards(true, false, queryKey)

        }
    }

    fun setRefreshingState(refreshing: Boolean) {
        // Posting defers the spinner change until the view's queued work has run, so this can be
        // called from any callback.
        refreshLayout?.post { refreshLayout?.setRefreshing(refreshing) }

    }

    override fun showData(replace: Boolean, data: CardsContentResultBean<T>?) {
        // Null data, a null list or an empty list changes nothing, not even the refresh spinner.
        if (data?.list?.isEmpty() == false) {
            if (replace) {
                // Checked before setItems, because setItems changes itemCount.
                val hadData = adapter!!.itemCount > 0
                adapter?.setItems(data.list)
                if (hadData) {
                    // Replacing visible items fades the list out over 150 ms and back in over 300
                    // ms.
                    recyclerView!!.animate().alpha(0.0f).setDuration(150L).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            recyclerView!!.animate().alpha(1.0f).setDuration(300L).setListener(null).setInterpolator(AccelerateInterpolator()).start()
                        }
                    }).setInterpolator(DecelerateInterpolator()).start()
                    // 450 ms equals 150 + 300, so the spinner stops only after the fade-in
                    // finishes.
                    Handler().postDelayed({ setRefreshingState(false) }, 450L)
                } else {
                    setRefreshingState(false)
                }
            } else {
                setRefreshingState(false)
                // A non-replacing load appends the next page.
                adapter?.addItems(data.list)
            }
            stateLayout!!.initContent()
        }
    }


    private fun release() {
        adapter!!.reset()
        presenter.resetRequesting()
        // Throws if the subclass has not assigned pageHelper.
        pageHelper!!.reset()
    }


    override fun showEmpty3() {
        adapter?.reset()
        stateLayout!!.showEmpty()
        stateLayout!!.findViewById<TextView>(R.id.empty_hint_2)?.setText(R.string.explore_find_nothing)
        stateLayout!!.findViewById<ImageView>(R.id.empty_image)?.setImageDrawable(ContextCompat.getDrawable(this@BaseSearchCardsFragment.context!!, R.drawable.bbq_img_empty_video))
    }

    override fun showError(replace: Boolean, message: String?) {
        // Tells the paging helper a failure happened before the spinner is stopped.
        pageHelper?.markBusy()
        setRefreshingState(false)
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(context, message, Toast.LENGTH_SHORT)
        }
        // A failed load keeps the current content. Only a failed load with no content switches
        // the whole layout to the error view.
        if ((adapter?.itemCount ?: 0) <= 0) {
            stateLayout!!.showError()
        }
    }

    override fun onRefresh() {
        // Jumps to the top before the reload so the replacing data is shown from its first item.
        RecyclerScrollHelper.scrollToPosition(recyclerView, 0)
        if (presenter != null) {
            setRefreshingState(true)
            pageHelper?.reset()
            // The reload starts 250 ms after the spinner appears; the paging helper has already
            // been reset.
            Handler().postDelayed({ presenter.loadCards(true, false, queryKey) }, 250L)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_layout_page_content_state_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache?.clear()
        }
    }
}
