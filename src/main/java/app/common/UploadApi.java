/*
 * Declares three form-encoded POST endpoints under one base URL, each wrapping its result in an
 * ApiCall of GeneralResponse.
 */
package app.common;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://api.example")
public interface UploadApi {

    @FormUrlEncoded
    @POST("/qing/creator/upload/callback")
    ApiCall<GeneralResponse<String>> uploadCallback(@Field("svid") long svid, @Field("materials") String materials);

    /**
     * The svid argument is sent under the form key biz_id, not svid, together with url, width and
     * height.
     */
    @FormUrlEncoded
    @POST("/bbq/app-bbq/upload/sv/homeimg")
    ApiCall<GeneralResponse<String>> uploadHomeImage(@Field("biz_id") long svid,
                                                    @Field("url") String url,
                                                    @Field("width") int width,
                                                    @Field("height") int height);

    /**
     * Sends pre_infos as one string field, so any structured data must already be serialized
     * before the call.
     */
    @FormUrlEncoded
    @POST("/qing/creator/upload/preupload")
    ApiCall<GeneralResponse<PreUploadResponse>> preUpload(@Field("pre_infos") String preInfos);
}
