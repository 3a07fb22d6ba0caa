package app.common

import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.call.ApiCall
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The creator's materials (filters, stickers, transitions, caption fonts, capture items, themes)
 * by type: the categories of the type and each category's resources, a page at a time.
 */
@BaseUrl("https://api.example")
interface MaterialApiService {
    @GET("/qing/creator/material/v1/list")
    fun getMaterials(
        @Query("type") type: Int,
        @Query("cursor") cursor: Int,
        @Query("offset") offset: Int,
        @Query("ps") pageSize: Int
    ): ApiCall<GeneralResponse<MaterialInfo>>
}
