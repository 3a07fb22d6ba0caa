/*
 * Fetches the explore category titles, with a guard against overlapping calls. It passes the list,
 * possibly null, to the view, or sends an error message through showTitle.
 */
package app.common

import com.bilibili.bbq.searchv2.bean.PageTitleBeanList
import com.bilibili.okretro.BiliApiDataCallback

class PageTitlePresenter : PageTitleContract.Presenter() {

    private var loading = false

    fun loadPageTitles() {
        if (loading) return
        loading = true
        SearchRequests.getExploreCategoriesAsync(object : BiliApiDataCallback<PageTitleBeanList>() {
            override fun onDataSuccess(data: PageTitleBeanList?) {
                loading = false
                value!!.showPageTitles(data)
            }

            override fun isCancel(): Boolean {
                // Drops the result when no view is attached or the view reports that it is
                // loading. It then resets the guard so a later call can run.
                val cancel = value == null || value.isLoading()
                if (cancel) loading = false
                return cancel
            }

            override fun onError(t: Throwable) {
                loading = false
                if (t.message != null) {
                    value?.showTitle(false, t.message!!)
                }
            }
        })
    }
}
