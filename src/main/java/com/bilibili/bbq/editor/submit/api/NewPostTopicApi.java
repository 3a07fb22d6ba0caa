package com.bilibili.bbq.editor.submit.api;

import androidx.annotation.Keep;

import com.bilibili.bbq.editor.submit.api.bean.TopicInfoList;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl(a = "https://api.example")
@Keep
public interface NewPostTopicApi {

    /**
     * Fetches one page of topics matching the keyword. The result holds the list and a flag for
     * further pages.
     */
    @GET(a = "/bbq/app-bbq/search/topic")
    com.bilibili.okretro.call.a<GeneralResponse<TopicInfoList>> getTopicList(@Query(a = "keyword") String filter, @Query(a = "page") int page);
}
