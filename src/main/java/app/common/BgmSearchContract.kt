/*
 * Pairs an abstract search presenter, built on WeakRefHolder of the view, with the view callbacks
 * for hot words, search results and history removal.
 */
package app.common

import com.bilibili.bbq.editor.bgm.bean.BgmSearchHotWordBean

/**
 * 配乐搜索协议
 */
interface BgmSearchContract {
    abstract class BgmSearchPresenter : WeakRefHolder<BgmSearchView>()

    interface BgmSearchView {
        fun showHotWords(hotWords: List<BgmSearchHotWordBean>)
        fun showSearchResults(searchResults: List<BgmSearchHotWordBean>?)
        fun onHistoryRemoved(bean: BgmSearchHotWordBean, position: Int)
        fun isShowing():Boolean
    }
}
