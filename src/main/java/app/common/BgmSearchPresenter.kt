/*
 * Keeps the search history as up to ten distinct words, newest first, and stores it as a JSON
 * string array in preferences under "bgmSearchHistory". It also fetches hot words from
 * BgmRepository. Every change writes the whole list back, because loadHistory replaces the
 * in-memory list with the stored one.
 */
package app.common

import android.content.Context
import com.alibaba.fastjson.JSON
import com.bilibili.base.BasePreferences
import com.bilibili.bbq.editor.bgm.bean.BgmSearchHotWordBean
import com.bilibili.bbq.editor.bgm.bean.BgmSearchHotWordListBean
import com.bilibili.bbq.editor.bgm.network.BgmRepository
import app.common.ApiCallback

class BgmSearchPresenter(context: Context) : BgmSearchContract.BgmSearchPresenter() {
    companion object {
    }

    private val preferences: BasePreferences = BasePreferences(context)
    private val historyList = ArrayList<String>()

    /**
     * Moves an existing word to the front instead of duplicating it, then trims the list to ten.
     * Example: with ten saved words, adding a new one makes eleven, and the entry at index 10 is
     * dropped.
     */
    fun addHistory(item: BgmSearchHotWordBean) {
        historyList.remove(item.word)
        historyList.add(0, item.word)
        if (historyList.size > 10) {
            historyList.removeAt(historyList.size - 1)
        }
        preferences.putString("bgmSearchHistory", JSON.toJSONString(historyList))
    }

    fun removeHistory(item: BgmSearchHotWordBean) {
        // The index is read before removal so the view can drop the matching row. An unknown word
        // gives -1, but removed is then false, so nothing is saved or reported.
        val indexOf = historyList.indexOf(item.word)
        val removed = historyList.remove(item.word)
        if (removed) {
            preferences.putString("bgmSearchHistory", JSON.toJSONString(historyList))
            value?.onHistoryRemoved(item, indexOf)
        }
    }

    fun clearHistory() {
        historyList.clear()
        preferences.putString("bgmSearchHistory", "")
    }

    fun loadHistory() {
        val historyJson = preferences.getString("bgmSearchHistory", "")
        val list = JSON.parseArray(historyJson, String::class.java)
        historyList.clear()
        // A null parse result leaves the history empty.
        list?.let { historyList.addAll(it) }
        val hotWordList = ArrayList<BgmSearchHotWordBean>()
        historyList.forEach { hotWordList.add(BgmSearchHotWordBean(it)) }
        if (value?.isShowing() != true) value?.showHotWords(hotWordList)
    }

    fun loadHotWords() {
        BgmRepository.fetchSearchHotWords(object : ApiCallback<BgmSearchHotWordListBean>() {
            override fun onDataSuccess(data: BgmSearchHotWordListBean?) {
                // The result arrives asynchronously, and a response without a list is passed on as
                // null, just as an error is.
                if (value?.isShowing() != true) value?.showSearchResults(data?.list)
            }

            override fun onError(t: Throwable?) {
                if (value?.isShowing() != true) value?.showSearchResults(null)
            }

        })

    }
}
