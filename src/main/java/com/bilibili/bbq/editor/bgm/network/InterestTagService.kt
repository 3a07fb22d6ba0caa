/*
 * Declares the two interest-tag endpoints: a GET for the tag list and a form-encoded POST that
 * sends the selected ids as one tag_ids field.
 */
package com.bilibili.bbq.editor.bgm.network

import com.bilibili.bbq.tag.bean.TagListBean
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.call.ApiCall
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

@BaseUrl("https://api.example")
interface InterestTagService {
    @GET("/qing/user/tag/list")
    fun getTagList(): ApiCall<GeneralResponse<TagListBean>>

    @FormUrlEncoded
    @POST("/qing/user/tag/submit")
    fun tagSubmit(@Field("tag_ids") ids: String): ApiCall<GeneralResponse<Void>>
}
