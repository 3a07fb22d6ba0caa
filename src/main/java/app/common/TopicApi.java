/*
 * Declares the topic detail endpoint, keyed by topic_id, with a cursor_next parameter so the
 * detail can be fetched page by page.
 */
package app.common;

import com.bilibili.bbq.bbq_biz_aggregation.topic.bean.TopicDetailBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface TopicApi {

    @GET("/bbq/app-bbq/topic/detail")
    ApiCall<GeneralResponse<TopicDetailBean>> getTopicDetail(@Query("topic_id") long topic_id,
                                                             @Query("cursor_next") String cursor_next);

}
