/*
 * Entry point for material page requests. The three load variants differ only in whether they set
 * the cursor or the offset. All of them go through requestMaterials, which wraps the caller's
 * callback in MaterialInfoCallbackAdapter and calls MaterialApi2.fetchMaterials.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

object MaterialApi {
    fun loadPage(id: Int, pageSize: Int, callback: MaterialCallback) {
        this.loadPageWithOffset(id, pageSize, 0, callback)
    }

    fun loadPageWithOffset(id: Int, pageSize: Int, cursor: Int, callback: MaterialCallback) {
        requestMaterials(id, cursor, 0, pageSize, callback)
    }

    /**
     * Pages by offset with the cursor fixed at 0, the reverse of loadPageWithOffset.
     */
    fun loadPageReversed(id: Int, pageSize: Int, offset: Int, callback: MaterialCallback) {
        requestMaterials(id, 0, offset, pageSize, callback)
    }

    fun requestMaterials(
        id: Int,
        cursor: Int,
        offset: Int,
        pageSize: Int,
        callback: MaterialCallback
    ) {
        MaterialApi2.fetchMaterials(
            id,
            cursor,
            offset,
            pageSize,
            MaterialInfoCallbackAdapter(callback)
        )
    }

    /**
     * more is a flag where 1 means further pages exist, which is how EditorMaterialLoader reads
     * it; map groups resources by category.
     */
    interface MaterialCallback {
        fun onLoaded(
            list: List<MaterialInfo.CategoryBean>?,
            map: HashMap<MaterialInfo.CategoryBean, List<ResourceBean>>,
            cursor: Int,
            more: Int
        )

        fun onError(t: Throwable)
    }
}
