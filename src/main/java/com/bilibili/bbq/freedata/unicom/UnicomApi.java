/*
 * Declares the three HTTP calls of the activation flow. Two calls, sending an SMS code and
 * checking it, go to the SMS host and get extra query parameters from UnicomParamsInterceptor. The
 * third, the user flow query, goes to its own address. Each call returns the raw JSON object, and
 * callers read it field by field.
 */
package com.bilibili.bbq.freedata.unicom;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("http://sms.wo186.tv:8092")
public interface UnicomApi {

    /**
     * 第一步：发送验证码
     */
    @RequestInterceptor(UnicomParamsInterceptor.class)
    @GET("/videoif/sendSmsCode.do")
    public ApiCall<JSONObject> sendSmsCode(
            @Query("userid") String userid);

    /**
     * 第二部：验证手机号
     * accessid 唯一标识
     */
    @RequestInterceptor(UnicomParamsInterceptor.class)
    @GET("/videoif/smsNumber.do")
    public ApiCall<JSONObject> verifySmsCode(
            @Query("userid") String userid,
            @Query("vcode") String vcode);

    /**
     * An absolute URL in the GET path overrides the interface base URL, and this call has no
     * request interceptor.
     */
    @GET("https://app.example/x/wall/unicom/userflow")
    public ApiCall<JSONObject> getUnicomFlow(
        @Query("usermob") String usermob);
}
