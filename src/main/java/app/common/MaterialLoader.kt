/*
 * Loads a material page and converts its resources into ItemListEntryBean lists per category, off
 * the UI thread. loadItems requests the first page through MaterialApi.loadPageReversed. The
 * adapter runs the conversion with bolts Task.callInBackground, then reports the result or the
 * failure on the UI thread executor. During conversion, each resource is matched by file name
 * against locally known items to fill in its downloaded state. Its music path is filled in when
 * the file already exists on disk.
 */
package app.common

import bolts.Continuation
import bolts.Task
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo.CategoryBean
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import java.io.File
import java.util.concurrent.Callable
import app.common.EditorUtils as VideoUtil

class MaterialLoader {

    companion object {
        fun loadItems(
            id: Int,
            pageSize: Int,
            callable: LoadResultCallback<HashMap<CategoryBean, List<ItemListEntryBean>>>
        ) {
            // Offset 0 with cursor 0, so this always asks for the first page.
            MaterialApi.loadPageReversed(id, pageSize, 0, MaterialCallbackAdapter(callable))
        }

        private class MaterialCallbackAdapter(private val callback: LoadResultCallback<HashMap<CategoryBean, List<ItemListEntryBean>>>) :
            MaterialApi.MaterialCallback {
            override fun onLoaded(
                list: List<CategoryBean>?,
                map: HashMap<CategoryBean, List<ResourceBean>>,
                cursor: Int,
                more: Int
            ) {
                // Filled by the background converter and read only in the continuation, which runs
                // after the background task finishes.
                val result = HashMap<CategoryBean, List<ItemListEntryBean>>()
                Task.callInBackground<Any>(MaterialItemConverter(map, result)).continueWith(Continuation<Any, Any> {
                    // Any exception thrown during conversion surfaces here and goes to onError
                    // instead of onResult.
                    if (it.isFaulted) {
                        callback.onError(it.error)
                    } else {
                        callback.onResult(list, result)
                    }
                    // The continuation's return value is not used; Unit satisfies the Any type.
                    Unit
                }, Task.UI_THREAD_EXECUTOR)
            }


            /**
             * Request errors skip the background step and reach the callback on whatever thread
             * delivers them.
             */
            override fun onError(t: Throwable) {
                callback.onError(t)
            }


            private class MaterialItemConverter(
                private val source: HashMap<CategoryBean, List<ResourceBean>>,
                private val target: HashMap<CategoryBean, List<ItemListEntryBean>>
            ) : Callable<Any> {

                override fun call(): Any {
                    // 转换model
                    convertAndStore()
                    return Unit
                }

                /**
                 * 顺便检查是否有下载
                 */
                private fun convertAndStore() {
                    // Local items are looked up once for the whole page and reused for every
                    // resource.
                    val items = VideoUtil.loadSxItems()
                    for ((categoryBean, list) in source) {
                        val categoryItems = ArrayList<ItemListEntryBean>()
                        for (resourceBean in list) {
                            val item = ItemListEntryBean()
                            item.id = resourceBean.id
                            item.name = resourceBean.name
                            item.cover = resourceBean.cover
                            item.rank = resourceBean.rank
                            item.downloadUrl = resourceBean.downloadUrl
                            // The key is built from the download url by stripping its directory
                            // and then its extension.
                            val key =
                                VideoUtil.stripExtension(VideoUtil.stripDirectory(resourceBean.downloadUrl))
                            // A match copies the local base path and item bean and marks the item
                            // downloaded; otherwise these fields keep their defaults.
                            if (items != null && items.containsKey(key)) {
                                val itemListEntryBean = items[key]
                                item.basePath = itemListEntryBean!!.basePath
                                item.itemBean = itemListEntryBean.itemBean
                                item.downloaded = true
                            }
                            item.musicBean = resourceBean.music
                            // The music path is set only when the file already exists in the
                            // background music directory; otherwise it is left as received.
                            if (item.musicBean != null) {
                                val musicFile = File(
                                    BgmUtil.getBgmDir(),
                                    BgmUtil.getBgmFileName(item.musicBean.name)
                                );
                                if (musicFile.exists()) {
                                    item.musicBean.path = musicFile.absolutePath;
                                }
                            }
                            categoryItems.add(item)
                        }
                        // Every source category gets an entry, even when its list is empty.
                        target[categoryBean] = categoryItems
                    }
                }
            }

        }
    }


    interface LoadResultCallback<T> {
        fun onResult(list: List<CategoryBean>?, result: T)
        fun onError(t: Throwable)
    }

}
