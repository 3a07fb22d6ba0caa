/*
 * Pairs the hot-topic view's data, error, empty and cancellation callbacks with a presenter base
 * bound to that view.
 */
package app.common

import com.bilibili.bbq.search.bean.HotTopicResult

interface HotTopicContract {

    interface View2 {

        fun isCancelled(): Boolean

        fun showError(loadMore: Boolean, message: String)

        fun showData(loadMore: Boolean, result: HotTopicResult)

        fun showEmpty2()
    }

    abstract class Presenter : BasePresenter<View2>()
}
