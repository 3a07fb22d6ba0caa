/*
 * Declares three GET endpoints under one base URL, each returning an ApiCall that wraps a
 * GeneralResponse.
 */
package app.common;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface PublishApi {

    @GET("/qing/creator/publist/list")
    ApiCall<GeneralResponse<DraftList>> listDrafts();

    @GET("/qing/creator/publist/delxcodefailedsv")
    ApiCall<GeneralResponse<String>> deleteFailedSv(@Query("svid") long svid);

    /**
     * Takes svid as a String, where deleteFailedSv takes a long; both send it as the svid query
     * parameter.
     */
    @GET("/qing/creator/publist/query")
    ApiCall<GeneralResponse<XcodeSvListResponse>> queryPublishItem(@Query("svid") String svid);
}
