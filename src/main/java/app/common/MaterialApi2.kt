/*
 * Builds a MaterialApiService through ApiServiceFactory and queues one asynchronous page request
 * for materials, handing the result or failure to the caller's ApiCallback.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import app.common.ApiCallback
import com.bilibili.okretro.ApiServiceFactory

class MaterialApi2 {

    companion object Companion {
        /**
         * 获取特效数据
         */
        fun fetchMaterials(typeId: Int, page: Int, pagesize: Int, sortType: Int, callback: ApiCallback<MaterialInfo>) {
            ApiServiceFactory.createService<MaterialApiService>(MaterialApiService::class.java).getMaterials(typeId, page, pagesize, sortType).enqueue(callback)
        }
    }


}
