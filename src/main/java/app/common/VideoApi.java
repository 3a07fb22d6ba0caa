/*
 * Retrofit interface for two GET endpoints that return GeneralResponse-wrapped beans: the pages of
 * an archive by avid, and a cursor-paged archive list.
 */
package app.common;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface VideoApi {
    @GET("/qing/video/bili/pages")
    ApiCall<GeneralResponse<PagesItemBean>> loadPages(@Query("avid") int avid);

    @GET("/qing/video/bili/arcs")
    ApiCall<GeneralResponse<ArcListBean>> loadArcs(@Query("cursor_next") String cursorNext);

}
