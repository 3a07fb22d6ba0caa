package app.common

import com.bilibili.bbq.search.bean.HotTopicResult
import com.bilibili.okretro.b_2
import tv.danmaku.android.log.BLog

class HotTopicPresenter : HotTopicContract.Presenter() {

    private var loading = false

    fun loadHotTopics(refresh: Boolean) {
        // A second call while a request is pending is dropped. Success and error both reset
        // loading.
        if (loading) return
        loading = true
        SearchRequests.getSearchMetadataAsync(object : b_2<HotTopicResult>() {
            override fun onDataSuccess(data: HotTopicResult?) {
                BLog.e("HotTopicPresenter", "data=$data")
                loading = false
                // A null body shows the empty state. Success always reports loadMore as false.
                if (data != null) {
                    view!!.showData(false, data)
                } else {
                    view.showEmpty2()
                }
            }

            override fun isCancel(): Boolean {
                // The result is delivered only while viewRef still yields a view whose
                // isCancelled() is false.
                if (viewRef?.get() != null && !viewRef.get()!!.isCancelled()) {
                    return false
                }
                return true
            }

            override fun onError(t: Throwable) {
                loading = false
                val message = t.message
                // An error without a message is not shown.
                if (message != null) {
                    view!!.showError(true, message)
                }
            }
        })
    }
}
