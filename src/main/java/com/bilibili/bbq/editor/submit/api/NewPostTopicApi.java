/*
 * Declares the topic search request as a Retrofit-style interface; ServiceCache builds its
 * implementation, and each getTopicList call sends filter as keyword and page as query parameters.
 */
package com.bilibili.bbq.editor.submit.api;

import androidx.annotation.Keep;

import com.bilibili.bbq.editor.submit.api.bean.TopicInfoList;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
@Keep
public interface NewPostTopicApi {

    @GET("/bbq/app-bbq/search/topic")
    com.bilibili.okretro.call.ApiCall<GeneralResponse<TopicInfoList>> getTopicList(@Query("keyword") String filter, @Query("page") int page);
}
