/*
 * Retrofit-style description of two GET endpoints under one base URL: one returns every switch
 * scene, the other a single scene chosen by id.
 */
package com.bilibili.bbq.core.switcher

import com.bilibili.bbq.core.switcher.bean.SwitchScene
import com.bilibili.bbq.core.switcher.bean.SwitchSceneList
import com.bilibili.okretro.GeneralResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://service.example")
interface SwitchApi {
    @GET("/traffic/matchall")
    fun fetchAll(): Deferred<GeneralResponse<SwitchSceneList>>

    /**
     * The id travels as a query parameter, e.g. 42 becomes ?exp_id=42.
     */
    @GET("/traffic/match")
    fun fetchScene(@Query("exp_id") sceneId: Long): Deferred<GeneralResponse<SwitchScene>>
}
