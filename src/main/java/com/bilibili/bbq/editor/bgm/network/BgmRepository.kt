/*
 * Wraps the BgmService requests for background music. Each function builds a service through
 * ApiServiceFactory, creates the call, enqueues it with the given callback and returns the call,
 * so the caller keeps a handle to the request. No state is kept between calls, and a new service
 * is created for every request. The page size of 20, object type 3 and highlight flag 1 are fixed
 * here, so callers pass only ids, cursors, quality and keywords.
 */
package com.bilibili.bbq.editor.bgm.network

import com.bilibili.bbq.editor.bgm.bean.BgmCategoryListBean
import com.bilibili.bbq.editor.bgm.bean.BgmFavoriteListBean
import com.bilibili.bbq.editor.bgm.bean.BgmListBean
import com.bilibili.bbq.editor.bgm.bean.BgmPlayInfoBean
import com.bilibili.bbq.editor.bgm.bean.BgmSearchHotWordListBean
import com.bilibili.bbq.editor.bgm.bean.BgmSearchListBean
import app.common.ApiCallback
import com.bilibili.okretro.ApiServiceFactory
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.call.ApiCall

object BgmRepository {
    fun fetchCategoryList(callback: ApiCallback<BgmCategoryListBean>):ApiCall<GeneralResponse<BgmCategoryListBean>> {
        return ApiServiceFactory.create(BgmService::class.java).getBgmCategoryList().apply {
            enqueue(callback)
        }
    }

    /**
     * Asks for one page of 20 hot tracks, starting at cursorNext.
     */
    fun fetchHotBgmList(
            cursorNext: String,
            callback: ApiCallback<BgmListBean>
    ):ApiCall<GeneralResponse<BgmListBean>> {
        return ApiServiceFactory.create(BgmService::class.java)
                .getHotBgmList(20, cursorNext).apply { enqueue(callback) }
    }

    /**
     * Same paging as fetchHotBgmList, but limited to the category cateId.
     */
    fun fetchBgmListByCategory(
            cateId: Long,
            cursorNext: String,
            callback: ApiCallback<BgmListBean>
    ):ApiCall<GeneralResponse<BgmListBean>> {
        return ApiServiceFactory.create(BgmService::class.java)
                .getBgmListByCategory(cateId, 20, cursorNext).apply { enqueue(callback) }
    }

    /**
     * quality is passed straight to the server, and the result arrives only through the callback.
     */
    fun fetchBgmPlayInfo(
            muid: Long,
            quality: Int,
            callback: ApiCallback<BgmPlayInfoBean>
    ):ApiCall<GeneralResponse<BgmPlayInfoBean>> {
        return ApiServiceFactory.create(BgmService::class.java)
                .getBgmPlayInfo(muid, quality).apply { enqueue(callback) }
    }

    /**
     * All add, cancel and list calls for favorites in this object use object type 3.
     */
    fun addFavorite(objId: Long, queryId: String, callback: ApiCallback<Void>):ApiCall<GeneralResponse<Void>> {
        return ApiServiceFactory.create(BgmService::class.java)
                .favoriteAdd(objId, 3, queryId).apply { enqueue(callback) }
    }

    /**
     * The cancel endpoint takes ids as a string field, so the single id is converted with
     * toString, while add sends it as a number.
     */
    fun cancelFavorite(objId: Long, queryId: String, callback: ApiCallback<Void>):ApiCall<GeneralResponse<Void>> {
        return ApiServiceFactory.create(BgmService::class.java)
                .favoriteCancel(objId.toString(), 3, queryId).apply { enqueue(callback) }
    }

    fun fetchFavoriteList(cursorNext: String, callback: ApiCallback<BgmFavoriteListBean>):ApiCall<GeneralResponse<BgmFavoriteListBean>> {
        return ApiServiceFactory.create(BgmService::class.java)
                .getFavoriteList(cursorNext, 3)
                .apply { enqueue(callback) }
    }


    fun fetchSearchHotWords(callback: ApiCallback<BgmSearchHotWordListBean>):ApiCall<GeneralResponse<BgmSearchHotWordListBean>> {
        return ApiServiceFactory.create(BgmService::class.java).getBgmSearchHotWordList()
                .apply { enqueue(callback) }
    }


    /**
     * Search always asks for highlighted keywords (flag 1) and pages through the results with
     * cursorNext.
     */
    fun searchBgm(
            keyword: String,
            cursorNext: String,
            callback: ApiCallback<BgmSearchListBean>
    ):ApiCall<GeneralResponse<BgmSearchListBean>> {
        return ApiServiceFactory.create(BgmService::class.java)
                .getBgmListByKeyword(keyword, 1, cursorNext)
                .apply { enqueue(callback) }
    }
}
