/*
 * Declares the passport HTTP endpoints as an interface: key fetch, password login, SMS-based rapid
 * login and register, SMS sending, login type, country list, ticket exchange, and token refresh
 * and check. Each method returns an ApiCall wrapping a GeneralResponse, so nothing is sent until a
 * caller executes the call. The interface is package-private, so only classes in this account
 * package can use it.
 */
package com.bilibili.bbq.account;

import androidx.annotation.Keep;

import com.bilibili.bbq.account.bean.AuthInfo;
import com.bilibili.bbq.account.bean.CountryListBean;
import com.bilibili.bbq.account.bean.LoginTypeBean;
import com.bilibili.bbq.account.bean.RapidLoginBean;
import com.bilibili.bbq.account.bean.RapidRegBean;
import com.bilibili.bbq.account.bean.TicketLoginBean;
import com.bilibili.bbq.account.bean.TokenInfoBean;
import com.bilibili.lib.passport.AuthKey;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://passport.example")
@Keep
interface AccountApi {
    @POST("/api/oauth2/getKey")
    ApiCall<GeneralResponse<AuthKey>> getKey();

    @FormUrlEncoded
    @POST("/api/v3/oauth2/login")
    ApiCall<GeneralResponse<AuthInfo>> loginV3(@Field("username") String userName,
                                               @Field("password") String password, @FieldMap Map<String, String> map);

    /**
     * Rapid login and rapid register send the same three fields and differ only in path and result
     * type.
     */
    @FormUrlEncoded
    @POST("/api/login/rapid")
    ApiCall<GeneralResponse<RapidLoginBean>> rapidLogin(@Field("tel") String phone, @Field("cid") String countryCode, @Field("sms_code") String smsCode);

    @FormUrlEncoded
    @POST("/api/reg/rapid")
    ApiCall<GeneralResponse<RapidRegBean>> rapidRegister(@Field("tel") String phone, @Field("cid") String countryCode, @Field("sms_code") String smsCode);

    /**
     * The captcha and key fields travel with the phone and country code in the SMS request.
     */
    @FormUrlEncoded
    @POST("/api/sms/general/send")
    ApiCall<GeneralResponse<Void>> requestSms(@Field("tel") String phone, @Field("cid") String countryCode,
                                              @Field("captcha") String captcha, @Field("key") String key);

    /**
     * Only this endpoint is declared with the DeviceParams interceptor. It takes no arguments of
     * its own.
     */
    @RequestInterceptor(DeviceParams.class)
    @POST("/x/passport-login/type")
    ApiCall<GeneralResponse<LoginTypeBean>> getLoginTypeInfo();

    @GET("/api/member/countryList")
    ApiCall<GeneralResponse<CountryListBean>> getCountryList();

    /**
     * Unlike the form posts, the code and grant type travel as URL query parameters on a GET.
     */
    @GET("/api/v2/oauth2/access_token")
    ApiCall<GeneralResponse<TicketLoginBean>> ticketLogin(@Query("code") String code, @Query("grant_type") String grantType);

    /**
     * Refreshing returns the same TicketLoginBean type as the ticket exchange.
     */
    @FormUrlEncoded
    @POST("/x/passport-login/oauth2/refresh_token")
    ApiCall<GeneralResponse<TicketLoginBean>> updateAccessToken(@Field("refresh_token") String refreshToken);

    @GET("/x/passport-login/oauth2/info")
    ApiCall<GeneralResponse<TokenInfoBean>> verifyAccessToken(@Query("access_key")String accessKey);
}
