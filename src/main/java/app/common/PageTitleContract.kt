/*
 * Pairs a view that reports loading and shows page titles or a result toast with an abstract
 * presenter bound to that view.
 */
package app.common

import com.bilibili.bbq.searchv2.bean.PageTitleBeanList

interface PageTitleContract {
    interface PageTitleView {
        fun isLoading(): Boolean
        fun showPageTitles(pageTitleBeanList: PageTitleBeanList?)
        fun showTitle(isSucc: Boolean, toast: String)
    }

    abstract class Presenter : BasePresenter<PageTitleView>() {

    }
}
