/*
 * Creates a TopicApi service on each call and enqueues the detail request, so the callback
 * receives the result asynchronously.
 */
package app.common;

import com.bilibili.bbq.bbq_biz_aggregation.topic.bean.TopicDetailBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class TopicApiClient {

    public static void loadTopicDetail(long topic_id, String cursor_next, ApiCallback<TopicDetailBean> callback) {
        ApiServiceFactory.create(TopicApi.class).getTopicDetail(topic_id, cursor_next)
                .enqueue(callback);
    }

}
