/*
 * Declares three GET feed endpoints that each take a mark string and a qn resolution value; the
 * first two return BBQFollowPageBean and the third returns BBQFollowPageExpBean.
 */
package com.bilibili.bbq.jplayer.net;

import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://bbq.example")
public interface FollowPageApiService {
    /**
     * The lookTag argument is sent under the query key mark, and resolution under qn.
     */
    @GET("/qing/feed/follow_page")
    ApiCall<GeneralResponse<BBQFollowPageBean>> getFollowPage(@Query("mark") String lookTag,
                                                              @Query("qn") int resolution);

    /**
     * Same parameters and response type as getFollowPage; only the path differs.
     */
    @GET("/qing/feed/contrast_follow_page")
    ApiCall<GeneralResponse<BBQFollowPageBean>> getContrastFollowPage(@Query("mark") String lookTag,
                                                                      @Query("qn") int resolution);


    @GET("/qing/feed/follow_page_exp")
    ApiCall<GeneralResponse<BBQFollowPageExpBean>> getFollowPageExp(@Query("mark") String lookTag,
                                                                    @Query("qn") int resolution);
}
