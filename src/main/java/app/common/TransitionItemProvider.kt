/*
 * Loads page 0 of transition materials for a category and turns every resource into a selectable
 * item. It then fills in locally stored files on a background thread and reports the list to the
 * presenter's view on the UI thread. The network callback, the ResourceResolveTask and the UI
 * continuation run in that order. The caller's FetchCallback fires last and only on success.
 */
package app.common

import android.content.Context
import bolts.Continuation
import bolts.Task
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionSelectItem
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import tv.danmaku.android.log.BLog

class TransitionItemProvider : TransitionSelectContract.Presenter() {

    interface FetchCallback {
        fun onFetched()
    }

    fun fetchTransitions(context: Context, categoryId: Int, onFetchCallBack: FetchCallback) {
        MaterialApi.loadPage(categoryId, 0, object : MaterialApi.MaterialCallback {
            override fun onLoaded(
                categories: List<MaterialInfo.CategoryBean>?,
                pageMap: HashMap<MaterialInfo.CategoryBean, List<ResourceBean>>,
                totalCount: Int,
                page: Int
            ) {
                val allResources = ArrayList<ResourceBean>()
                // The category grouping is dropped: resources of every category go into one flat
                // list in the map's iteration order.
                for ((_, resources) in pageMap) {
                    allResources.addAll(resources)
                }
                val itemList = toTransitionItems(allResources)
                // Fill in locally cached transition files before handing the list to the view
                Task.callInBackground(ResourceResolveTask(itemList)).continueWith(Continuation<Any, Void?> {
                    // This runs on the UI thread after the background task, and an empty list is
                    // reported as load finished rather than as loaded transitions.
                    if (CollectionUtils.isEmpty(itemList)) {
                        getValue().onLoadFinished()
                    } else {
                        getValue().onTransitionsLoaded(itemList)
                    }
                    // The fetch callback runs only after the view has been updated, and it is
                    // never called from onError.
                    onFetchCallBack?.onFetched()
                    null
                }, Task.UI_THREAD_EXECUTOR)
            }

            override fun onError(t: Throwable) {
                BLog.e("StickerItemProvider", "t=${t.message}")
                getValue().onError(true, t.message)
            }
        })
    }

    /**
     * Every new item starts with resState -1 and an empty uuid, and ResourceResolveTask later sets
     * resState to 0 for items whose file is already stored.
     */
    fun toTransitionItems(resourceList: List<ResourceBean>): List<TransitionSelectItem> {
        val items = ArrayList<TransitionSelectItem>()
        for (bean in resourceList) {
            val item = TransitionSelectItem()
            item.id = bean.id
            item.name = bean.name
            item.coverUrl = bean.cover
            item.downloadUrl = bean.downloadUrl
            item.resState = -1
            item.uuid = ""
            items.add(item)
        }
        return items
    }
}
