/*
 * Loads category cards and feeds them both to a view and to a page cache that drives paging.
 * loadVideoCards registers a cached data source and a page callback under a name built from the
 * context and category. When the cache asks that source for data, it saves the cache's callbacks
 * and starts loadCards. The requesting flag allows one request at a time and is cleared by
 * ResultCallback, which passes results to the view and page beans to the saved success callback.
 * releaseLoader must get the same context and category to unregister both.
 */
package app.common

import android.content.Context
import android.graphics.Rect
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam
import com.bilibili.bbq.searchv2.bean.CardsContentResult
import com.bilibili.bbq.searchv2.bean.CardsContentResultBean
import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult
import com.bilibili.okretro.BiliApiDataCallback
import tv.danmaku.android.log.BLog

abstract class CardsPresenter<T : CardsContentResult> : CardsContract.Presenter<T>() {

    /**
     * Both callbacks are saved by the cached source's loadFromSource and stay null until the cache
     * first asks for data. Until then, results reach only the view.
     */
    private var errorCallback: FeedDataSource.ErrorCallback? = null
    private var successCallback: FeedDataSource.SuccessCallback? = null

    /**
     * Set by loadCards and cleared by ResultCallback on success or error, or directly through
     * setRequesting or resetRequesting.
     */
    private var requesting = false

    fun setRequesting(requesting: Boolean) {
        this.requesting = requesting
    }

    open fun loadCards(loadMore: Boolean, refresh: Boolean, category: String): Boolean {
        // A call made while a request is in flight gives the view null data and issues no new
        // request. This always returns false.
        if (requesting) {
            value!!.showData(loadMore, null)
            return false
        }
        requesting = true
        SearchRequests.getExploreCardsAsync(category, ResultCallback(loadMore, refresh))
        return false
    }

    fun resetRequesting() {
        requesting = false
    }

    private var category = ""
    private var hasMore = true

    fun loadVideoCards(context: Context, category: String) {
        BLog.e("getVideoResultVideoLoaderName", "getVideoResultVideoLoaderName()=" + buildLoaderName(context, category))
        // The source stores the cache's callbacks before it starts a refresh load, so
        // ResultCallback can hand that request's outcome back to the cache.
        FragmentPageCache.getInstance().setInteractive(buildLoaderName(context, category), object : CachedDataListSource(InvokerDataListParam(4096, buildLoaderName(context, category))) {
            override fun loadFromSource(successCallback: FeedDataSource.SuccessCallback, errorCallback: FeedDataSource.ErrorCallback) {
                this@CardsPresenter.successCallback = successCallback
                this@CardsPresenter.errorCallback = errorCallback
                loadCards(false, true, category)
            }
        })
        FragmentPageCache.getInstance().addCallback(buildLoaderName(context, category), object : FragmentPageCache.PageCallback {
            override fun onPageSelected(index: Int, pageBean: BBQPageBean) {
                value!!.showPage(index)

            }

            // Copies the view's bounds for this page into the caller's rect and returns true. When
            // the view has no bounds, it returns false and leaves rect untouched.
            override fun consumePageRect(pageBean: BBQPageBean, rect: Rect): Boolean {
                val itemRect = value!!.getItemRect(pageBean)
                itemRect?.let {
                    rect.bottom = itemRect.bottom
                    rect.top = itemRect.top
                    rect.left = itemRect.left
                    rect.right = itemRect.right
                    return true
                }
                return false
            }

            override fun onPageUpdated(index: Int, pageBean: BBQPageBean) {

            }
        })
    }

    /**
     * The same context and category always give the same name, so releaseLoader removes exactly
     * what loadVideoCards registered.
     */
    private fun buildLoaderName(context: Context, category: String): String {
        return context.toString() + category + CardsContentVideoResult::class.java.getName()
    }

    open fun releaseLoader(context: Context, category: String) {
        FragmentPageCache.getInstance().removeInteractive(buildLoaderName(context, category))
        FragmentPageCache.getInstance().removeCallbacks(buildLoaderName(context, category))
    }

    abstract fun toPageBeans(list: List<T>?): List<BBQPageBean>

    /**
     * Carries the loadMore and refresh flags of the request that created it. The no-argument
     * constructor leaves both false.
     */
    open inner class ResultCallback : BiliApiDataCallback<CardsContentResultBean<T>> {
        private var loadMore: Boolean = false
        private var refresh: Boolean = false

        constructor() : super() {}

        constructor(loadMore: Boolean, refresh: Boolean) : super() {
            this.loadMore = loadMore
            this.refresh = refresh
        }

        override fun onDataSuccess(data: CardsContentResultBean<T>?) {
            handleResult(data)
        }

        fun handleResult(data: CardsContentResultBean<T>?) {
            // Clears the guard first, so an empty result still allows the next load.
            setRequesting(false)
            // An empty first page or refresh shows nothing and never calls the cache's success
            // callback. Only a load-more gets showEmpty3.
            if (data == null || data.list == null || data.list!!.isEmpty()) {
                if (loadMore) value!!.showEmpty3()
                return
            }
            value!!.showData(loadMore, data)
            successCallback?.onSuccess(toPageBeans(data.list))
        }

        override fun isCancel(): Boolean {
            // The request counts as cancelled when there is no view reference, no view, or the
            // view reports itself cancelled.
            return reference == null || value == null || value!!.isCancelled()
        }

        override fun onError(t: Throwable?) {
            setRequesting(false)
            if (value != null) {
                value!!.showError(refresh, t?.message)
            }
            // The cache's error callback is told even when no view is attached.
            errorCallback?.onError(t)
        }
    }


}
