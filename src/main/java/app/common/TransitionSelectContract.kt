/*
 * Declares a view contract for loading transitions: View2 receives results, errors and load
 * completion, and Presenter is an empty abstract presenter typed to View2.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionSelectItem

interface TransitionSelectContract {
    interface View2 {
        fun onLoadFinished()
        fun onError(isLoadMore: Boolean, message: String?);
        fun onTransitionsLoaded(transitionItems: List<TransitionSelectItem>?)
    }

    abstract class Presenter : BasePresenter<View2>() {

    }
}
