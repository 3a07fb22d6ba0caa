/*
 * Declares the two passport endpoints that AuthRepository calls through ApiManager.getService;
 * each reply is a GeneralResponse wrapping AuthInfo. @Keep holds the interface through code
 * shrinking, since it is looked up by its class.
 */
package com.bilibili.bbq.account.sso;

import androidx.annotation.Keep;

import com.bilibili.bbq.account.DeviceParams;
import com.bilibili.bbq.account.bean.AuthInfo;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://passport.example")
@Keep
public interface TokenAuthApi {
    /**
     * Code exchange for AppSsoStrategy: the grant type, code and sub id travel as query parameters
     * of a GET.
     */
    @GET("/api/v2/oauth2/access_token")
    ApiCall<GeneralResponse<AuthInfo>> requestAccessToken(@Query("grant_type") String grantType,
                                                          @Query("code") String code,
                                                          @Query("subid") String targetSubId);

    /**
     * Quick login is a form-encoded POST, and the DeviceParams interceptor is applied to this
     * request only.
     */
    @RequestInterceptor(DeviceParams.class)
    @FormUrlEncoded
    @POST("/x/passport-quick-login/login")
    ApiCall<GeneralResponse<AuthInfo>> requestQuickLogin(@Field("carrier") String carrier,
                                                         @Field("token") String token,
                                                         @Field("auth_code") String authCode);
}
