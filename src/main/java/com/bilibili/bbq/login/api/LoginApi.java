/*
 * Retrofit-style interface with one form-encoded POST that sends a phone number as the "phone"
 * field; VerifyCodeFragment calls it after a successful login.
 */
package com.bilibili.bbq.login.api;

import androidx.annotation.Keep;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://api.example")
@Keep
public interface LoginApi {
    @POST("/qing/user/info/collect")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> uploadPhoneNum(@Field("phone") String phone);
}
