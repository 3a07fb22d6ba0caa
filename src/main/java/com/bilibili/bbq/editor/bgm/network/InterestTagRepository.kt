/*
 * Enqueues the interest-tag list and submit requests, each with a new InterestTagService, and
 * returns the call. Results reach the caller only through the callbacks.
 */
package com.bilibili.bbq.editor.bgm.network

import com.bilibili.bbq.tag.bean.TagListBean
import app.common.ApiCallback
import com.bilibili.okretro.ApiServiceFactory
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.call.ApiCall

object InterestTagRepository {
    fun fetchTagList(callback: ApiCallback<TagListBean>): ApiCall<GeneralResponse<TagListBean>> {
        return ApiServiceFactory.create(InterestTagService::class.java)
                .getTagList().apply { enqueue(callback) }
    }

    /**
     * ids is already a joined string and is sent unchanged as tag_ids.
     */
    fun submitTagIds(ids: String, callback: ApiCallback<Void>): ApiCall<GeneralResponse<Void>> {
        return ApiServiceFactory.create(InterestTagService::class.java)
                .tagSubmit(ids).apply { enqueue(callback) }
    }
}
