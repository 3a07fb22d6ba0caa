/*
 * Sends topic searches through NewPostTopicApi, always for page 1, and relays each result or error
 * to the caller's callback. searchTopics runs one request at a time via a per-page flag, while
 * reloadTopics cancels its own previous request before sending a new one; neither touches the
 * other's state.
 */
package com.bilibili.bbq.editor.submit.api;

import android.util.SparseBooleanArray;

import com.bilibili.bbq.editor.submit.api.bean.TopicInfoList;
import com.bilibili.okretro.GeneralResponse;

public class TopicSearcher {
    /**
     * Page number to whether a request may start; missing keys read as true, and the value is
     * false while one is pending.
     */
    private SparseBooleanArray pageLoading = new SparseBooleanArray();

    private com.bilibili.okretro.call.ApiCall currentCall;

    public void searchTopics(String key, app.common.ApiCallback<TopicInfoList> callback)
    {
        int pageNum = 1;
        // The default true lets the first search go out; a call made while it is pending finds
        // false and returns without ever invoking its callback.
        boolean current = pageLoading.get(pageNum, true);
        if(current)
        {
            pageLoading.put(pageNum, false);
            NewPostTopicApi topicApi = ApiHelper.createService(NewPostTopicApi.class);
            com.bilibili.okretro.call.ApiCall<GeneralResponse<TopicInfoList>> topicList = topicApi.getTopicList(key, pageNum);
            ApiHelper.enqueue(topicList, new app.common.ApiCallback<TopicInfoList>() {
                @Override
                public void onDataSuccess(TopicInfoList data) {
                    onTopicsLoaded(data);
                }

                void onTopicsLoaded(TopicInfoList list)
                {
                    // Success and error both reset the flag, which is what lets the next
                    // searchTopics call proceed.
                    pageLoading.put(pageNum, true);
                    callback.onDataSuccess(list);
                }

                @Override
                public void onError(Throwable throwable) {
                    pageLoading.put(pageNum, true);
                    callback.onError(throwable);
                }
            });
        }
    }

    public void reloadTopics(String key, app.common.ApiCallback<TopicInfoList> callback)
    {
        if(currentCall != null)
        {
            currentCall.cancel();
            currentCall = null;
        }

        NewPostTopicApi topicApi = ApiHelper.createService(NewPostTopicApi.class);
        com.bilibili.okretro.call.ApiCall<GeneralResponse<TopicInfoList>> topicList = topicApi.getTopicList(key, 1);
        ApiHelper.enqueue(topicList, new app.common.ApiCallback<TopicInfoList>() {
            @Override
            public void onDataSuccess(TopicInfoList data) {
                onTopicsLoaded(data);
            }

            void onTopicsLoaded(TopicInfoList list)
            {
                currentCall = null;
                callback.onDataSuccess(list);
            }

            @Override
            public void onError(Throwable throwable) {
                currentCall = null;
                callback.onError(throwable);
            }
        });
        // Saved after enqueue so the next reload can cancel it; both callbacks clear it when the
        // request ends.
        currentCall = topicList;
    }
}
