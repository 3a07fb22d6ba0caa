/*
 * Declares the HTTP endpoints for background music: categories, paged track lists, play info,
 * favorites and search. Every method returns an ApiCall wrapping a GeneralResponse of a bean, and
 * BgmRepository enqueues each one. The paged endpoints share the cursor_next query parameter. The
 * GET requests send their arguments as query strings, while the two favorite POSTs send form
 * fields.
 */
package com.bilibili.bbq.editor.bgm.network

import com.bilibili.bbq.editor.bgm.bean.BgmCategoryListBean
import com.bilibili.bbq.editor.bgm.bean.BgmFavoriteListBean
import com.bilibili.bbq.editor.bgm.bean.BgmListBean
import com.bilibili.bbq.editor.bgm.bean.BgmPlayInfoBean
import com.bilibili.bbq.editor.bgm.bean.BgmSearchHotWordListBean
import com.bilibili.bbq.editor.bgm.bean.BgmSearchListBean
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.call.ApiCall
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@BaseUrl("https://api.example")
interface BgmService {
    @GET("/qing/creator/material/v1/bgm/category/list")
    fun getBgmCategoryList(): ApiCall<GeneralResponse<BgmCategoryListBean>>

    /**
     * ps is the page size; BgmRepository passes 20.
     */
    @GET("/qing/creator/material/v1/bgm/list/category")
    fun getBgmListByCategory(
            @Query("cate_id") cateId: Long,
            @Query("ps") ps: Int,
            @Query("cursor_next") cursorNext: String
    ): ApiCall<GeneralResponse<BgmListBean>>

    @GET("/qing/creator/material/v1/bgm/list/hot")
    fun getHotBgmList(
            @Query("ps") pageSize: Int,
            @Query("cursor_next") cursorNext: String
    ): ApiCall<GeneralResponse<BgmListBean>>

    /**
     * Form-encoded POST, so obj_id, obj_type and query_id are sent in the request body.
     */
    @FormUrlEncoded
    @POST("/qing/user/favorite/add")
    fun favoriteAdd(
            @Field("obj_id") objId: Long,
            @Field("obj_type") objType: Int,
            @Field("query_id") queryId: String
    ): ApiCall<GeneralResponse<Void>>

    /**
     * obj_ids is a string here, unlike the numeric obj_id in favoriteAdd.
     */
    @FormUrlEncoded
    @POST("/qing/user/favorite/cancel")
    fun favoriteCancel(
            @Field("obj_ids") objIds: String,
            @Field("obj_type") objType: Int,
            @Field("query_id") queryId: String
    ): ApiCall<GeneralResponse<Void>>

    @GET("/qing/creator/bgm/getplayinfo")
    fun getBgmPlayInfo(
            @Query("muid") muid: Long,
            @Query("quality") quality: Int
    ): ApiCall<GeneralResponse<BgmPlayInfoBean>>

    @GET("/qing/user/favorite/list")
    fun getFavoriteList(
            @Query("cursor_next") cursorNext: String,
            @Query("obj_type") objType: Int
    ): ApiCall<GeneralResponse<BgmFavoriteListBean>>

    @GET("/qing/creator/bgm/search/hotword")
    fun getBgmSearchHotWordList(): ApiCall<GeneralResponse<BgmSearchHotWordListBean>>

    @GET("/qing/creator/bgm/search/search")
    fun getBgmListByKeyword(
            @Query("keyword") keyword: String,
            @Query("highlight") highlight: Int, //是否高亮关键字
            @Query("cursor_next") cursorNext: String
    ): ApiCall<GeneralResponse<BgmSearchListBean>>
}
