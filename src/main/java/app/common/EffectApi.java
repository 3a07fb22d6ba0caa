/*
 * Declares one GET call that loads effect details for a prop_id query value, wrapped in
 * GeneralResponse and returned as an ApiCall.
 */
package app.common;

import com.bilibili.bbq.editor.material.bean.EffectDetailInfo;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://creator-api.example")
public interface EffectApi {

    @GET("/qing/creator/prop/detail")
    ApiCall<GeneralResponse<EffectDetailInfo>> getEffectDetail(@Query("prop_id") long id);

}
