/*
 * Declares the view that a card presenter drives, covering cancellation, errors, data, empty
 * results, page selection and item-bounds lookup, plus a presenter base bound to that view type.
 */
package app.common

import android.graphics.Rect
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.searchv2.bean.CardsContentResult
import com.bilibili.bbq.searchv2.bean.CardsContentResultBean

class CardsContract {

    interface View2<R : CardsContentResult> {

        fun isCancelled(): Boolean

        fun showError(loadMore: Boolean, message: String?)

        fun showData(loadMore: Boolean, result: CardsContentResultBean<R>?)
        fun showPage(index: Int)
        fun getItemRect(pageBean: BBQPageBean): Rect?
        fun showEmpty3()

    }

    abstract class Presenter<R : CardsContentResult> : BasePresenter<View2<R>>()
}
