/*
 * Retrofit service that registers a push id with the server by form POST, sending register_id and
 * an integer sdk code. The response carries no data.
 */
package app.common;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://api.example")
public interface PushApi2 {
    //推送注册接口，需要传入push id 和 type
    @FormUrlEncoded
    @POST("/bbq/app-bbq/push/register")
    ApiCall<GeneralResponse<Void>> registerPush(@Field("register_id") String registerId,
                                                   @Field("sdk") int sdk);
}
