/*
 * Declares the two prop endpoints, a detail lookup and a cursor-paged video list. Both are keyed
 * by the prop_id query parameter, and each result is wrapped in the library's general response
 * type.
 */
package app.common;

import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectDetailInfo;
import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectVideoListBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface EffectApi2 {

    @GET("/qing/creator/prop/detail")
    ApiCall<GeneralResponse<EffectDetailInfo>> getEffectDetail(@Query("prop_id") long prop_id);

    @GET("/qing/creator/prop/videos")
    ApiCall<GeneralResponse<EffectVideoListBean>> getEffectVideos(@Query("prop_id") long prop_id,
                                                                  @Query("cursor_next") String cursor_next);

}
