/*
 * Declares profile endpoints as an interface: app login and logout with an access key, identity
 * and guide data, profile lookup by mid, single-field edits, and a combined edit. Each method
 * returns an unsent ApiCall wrapping a GeneralResponse. Edits post URL-encoded forms and return no
 * payload beyond the response wrapper.
 */
package com.bilibili.bbq.account;

import androidx.annotation.Keep;

import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.account.bean.ProfileGuideBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://app.example")
@Keep
interface ProfileApi {

    /**
     * Sends the access key and an integer new_tag as query parameters and returns a ProfileBean.
     */
    @GET("/qing/user/auth/login")
    ApiCall<GeneralResponse<ProfileBean>> bbqLogin(@Query("access_key")String accessKey, @Query("new_tag")int newTag);

    /**
     * The query parameter is named "face" while the Java parameter is named mid. The string value
     * is what goes on the URL under "face".
     */
    @GET("qing/user/guide/random/identity")
    ApiCall<GeneralResponse<ProfileGuideBean>> getIdentity(@Query("face") String mid);

    @POST("/qing/user/auth/logout")
    ApiCall<GeneralResponse<Void>> bbqLogout();

    /**
     * The long up_mid goes into the query string. The result type is the same ProfileBean that
     * login returns.
     */
    @GET("/bbq/app-bbq/space/user/profile")
    ApiCall<GeneralResponse<ProfileBean>> getUserProfile(@Query("up_mid") long mid);

    /**
     * Each single-field edit posts mid plus exactly one changed field. Sex and region are sent as
     * ints, birthday as a string.
     */
    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/sex/update")
    ApiCall<GeneralResponse<Void>> editUserSex(@Field("mid")long mid, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/region/update")
    ApiCall<GeneralResponse<Void>> editUserRegion(@Field("mid")long mid, @Field("region") int region);

    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/birthday/update")
    ApiCall<GeneralResponse<Void>> editUserBirth(@Field("mid") long mid, @Field("birthday") String birth);

    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/uname/update")
    ApiCall<GeneralResponse<Void>> editUserName(@Field("mid") long mid, @Field("uname") String name);

    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/face/update")
    ApiCall<GeneralResponse<Void>> editUserFace(@Field("mid") long mid, @Field("face") String face);

    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/signature/update")
    ApiCall<GeneralResponse<Void>> editUserSign(@Field("mid") long mid, @Field("signature") String sign);

    @GET("qing/user/guide/page")
    ApiCall<GeneralResponse<ProfileGuideBean>> getProfileGuide();

    /**
     * Sends a nickname and an image url as uname and face, with no mid field.
     */
    @FormUrlEncoded
    @POST("/qing/user/guide/identity/submit")
    ApiCall<GeneralResponse<Void>> submitGuideInfo(@Field("uname") String nickname, @Field("face")String url);

    /**
     * Every entry the params object holds is sent as a form field, so one request can change
     * several profile fields at once.
     */
    @FormUrlEncoded
    @POST("/bbq/app-bbq/user/base/edit")
    ApiCall<GeneralResponse<Void>> editUserProfile(@FieldMap UserEditParams params);

    /**
     * The protected constructor limits creation to code in this package or to subclasses. It
     * passes 0 to the ParamsMap constructor.
     */
    class UserEditParams extends ParamsMap {
        protected UserEditParams() {
            super(0);
        }
    }
}
