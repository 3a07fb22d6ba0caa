/*
 * Turns a successful MaterialInfo response into a map from category to resources. The map, the raw
 * category list, the next cursor and the more flag go to a MaterialApi.MaterialCallback. Errors
 * are passed straight through to the same callback.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo.CategoryBean
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

/**
 * Adapter to convert MaterialInfo data to MaterialCallback
 */
class MaterialInfoCallbackAdapter(private val callback: MaterialApi.MaterialCallback) :
    ApiCallback<MaterialInfo>() {
    override fun onDataSuccess(data: MaterialInfo?) {
        handleInfo(data)
    }

    fun handleInfo(materialInfo: MaterialInfo?) {
        // A null response returns without calling the callback at all, so neither onLoaded nor
        // onError fires.
        var info = materialInfo ?: return
        val materialsByCategory =
            LinkedHashMap<CategoryBean, List<ResourceBean>>()
        // Without categories, only the first resource map is read, and all its lists are merged
        // under a made-up category with id 0. If resources are empty too, the map stays empty.
        if (CollectionUtils.isEmpty(info.category)) {
            // 如果 category 为空 把捕获所有的数据
            if (CollectionUtils.isNotEmpty(info.resource)) {
                val resourceMap = info.resource?.get(0)
                var resourceListAll = ArrayList<ResourceBean>()
                if (resourceMap != null) {
                    for (entry in resourceMap.entries) {
                        entry.value.resource?.let { resourceListAll.addAll(it) }
                    }
                }
                val category = CategoryBean()
                category.id = 0
                materialsByCategory[category] = resourceListAll
            }
        } else {
            val categories = info.category
            if (categories != null) {
                // Each category collects lists from every resource map whose key equals its id.
                // Categories with no matching key get no entry, and the same list is put again on
                // each match.
                for (categoryBean in categories) {
                    val resourceList = ArrayList<ResourceBean>()
                    val resources = info.resource
                    if (resources != null) {
                        for (resourceMap in resources) {
                            for ((key, value) in resourceMap.entries) {
                                if (categoryBean.id == key) {
                                    value.resource?.let { resourceList.addAll(it) }
                                    materialsByCategory[categoryBean] = resourceList
                                }
                            }
                        }
                    }
                }
            }
        }
        // info.category is passed on as received and may be null even when the map holds the id 0
        // category.
        callback.onLoaded(
            info.category,
            materialsByCategory,
            info.cursorNext,
            info.hasMore
        )
    }

    public override fun onError(t: Throwable) {
        callback.onError(t)
    }
}
