/*
 * Defines a caption view that reports whether it is active, shows messages and shows, hides or
 * refreshes a caption list, and a presenter base typed to that view.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionListItem

interface CaptionContract {

    interface View2 {
        fun isActive(): Boolean
        fun showMessage(error: Boolean, message: String)
        fun showCaptionList(loadMore: Boolean, list: ArrayList<CaptionListItem>?)
        fun hideCaptionList()
        fun refresh()
    }

    abstract class PresenterBase : BasePresenter<View2>()
}
