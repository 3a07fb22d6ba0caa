/*
 * Fetches hot topics one request at a time: loading blocks repeat calls until the callback
 * answers. Non-null data goes to showData with loadMore false and null data goes to showEmpty2. An
 * error reaches showError only when it carries a message.
 */
package app.common

import com.bilibili.bbq.search.bean.HotTopicResult
import tv.danmaku.android.log.BLog

class HotTopicPresenter : HotTopicContract.Presenter() {

    private var loading = false

    fun loadHotTopics(refresh: Boolean) {
        if (loading) return
        loading = true
        SearchRequests.getSearchMetadataAsync(object : ApiCallback<HotTopicResult>() {
            override fun onDataSuccess(data: HotTopicResult?) {
                BLog.e("HotTopicPresenter", "data=$data")
                // Cleared before the view is touched, so a later call can fetch again.
                loading = false
                if (data != null) {
                    value!!.showData(false, data)
                } else {
                    value?.showEmpty2()
                }
            }

            override fun isCancel(): Boolean {
                // The result is delivered only while reference still yields a view whose
                // isCancelled() is false.
                if (reference?.get() != null && !reference.get()!!.isCancelled()) {
                    return false
                }
                return true
            }

            override fun onError(t: Throwable) {
                loading = false
                val message = t.message
                if (message != null) {
                    value!!.showError(false, message)
                }
            }
        })
    }
}
