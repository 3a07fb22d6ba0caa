/*
 * Sends notification and comment requests through a FavorRequestManager and lets only one request
 * of each kind be outstanding at a time. Each method checks its slot in inFlight, marks it busy
 * and enqueues the call. Both the success and the error callback free the slot before passing the
 * result on. A call made while its slot is busy is dropped, and its callback is never invoked.
 * release cancels outstanding calls and clears every slot, so later calls are accepted again.
 */
package com.bilibili.bbq.notification.api;

import android.util.SparseBooleanArray;

import com.bilibili.bbq.comment.comments.api.CommentApis;
import com.bilibili.bbq.comment.comments.model.CommentRidBean;
import com.bilibili.bbq.notification.api.bean.CommonNotificationListBean;
import com.bilibili.bbq.notification.api.bean.NotificationTabBean;
import com.bilibili.bbq.space.favor.api.FavorRequestManager;
import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.HashMap;
import java.util.Map;

public class NotificationRepository {

    private FavorRequestManager apiClient;
    /**
     * Maps a request key to "free". A key that is absent counts as free through the default of
     * true. Keys are 1 for tabs, type + 3 for lists, -1 for comments and -2 for deletes.
     */
    private SparseBooleanArray inFlight;

    public NotificationRepository() {
        inFlight = new SparseBooleanArray();
        apiClient = new FavorRequestManager();
    }

    public void fetchTabs(final ApiCallback<NotificationTabBean> callback) {
        // Tab requests use slot 1; a second fetchTabs while one is pending does nothing.
        if (inFlight.get(1, true)) {
            inFlight.put(1, false);

            ApiCall<GeneralResponse<NotificationTabBean>> apiCall = apiClient.getService(NotificationApis.class).getNotificationTabs();
            apiClient.enqueue(apiCall, new ApiCallback<NotificationTabBean>() {
                @Override
                public void onDataSuccess(NotificationTabBean data) {
                    // The slot is freed before the caller's callback runs, so that callback may
                    // start a new fetch at once.
                    inFlight.put(1, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    inFlight.put(1, true);
                    callback.onError(e);
                }
            });
        }
    }

    public void fetchList(int type, String next, final ApiCallback<CommonNotificationListBean> callback) {
        // Each notice type has its own slot, for example type 2 uses key 5. Different types can
        // load at the same time, but the same type cannot fetch two pages at once.
        if (inFlight.get(type + 3, true)) {
            inFlight.put(type + 3, false);

            ApiCall<GeneralResponse<CommonNotificationListBean>> apiCall = apiClient.getService(NotificationApis.class).getNotificationList(type, next);
            apiClient.enqueue(apiCall, new ApiCallback<CommonNotificationListBean>() {
                @Override
                public void onDataSuccess(CommonNotificationListBean data) {
                    inFlight.put(type + 3, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    inFlight.put(type + 3, true);
                    callback.onError(e);
                }
            });
        }
    }

    public void addComment(String message, long oid, long root, long parent, final ApiCallback<CommentRidBean> callback) {
        if (inFlight.get(-1, true)) {
            inFlight.put(-1, false);

            // The comment type is always "1". root is sent only when positive, and parent only
            // when positive and different from root. For example, root 10 with parent 10 sends
            // root alone, and root 0 with parent 5 sends parent alone.
            Map<String, String> map = new HashMap<>();
            map.put("oid", String.valueOf(oid));
            map.put("type", String.valueOf(1));
            map.put("message", message);
            if (root > 0) {
                map.put("root", String.valueOf(root));
            }
            if (parent > 0 && parent != root) {
                map.put("parent", String.valueOf(parent));
            }

            ApiCall<GeneralResponse<CommentRidBean>> apiCall = apiClient.getService(CommentApis.class).addComment(map);
            apiClient.enqueue(apiCall, new ApiCallback<CommentRidBean>() {
                @Override
                public void onDataSuccess(CommentRidBean data) {
                    inFlight.put(-1, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    inFlight.put(-1, true);
                    callback.onError(e);
                }
            });
        }
    }


    public void deleteNotification(long noticeId, final ApiCallback<Void> callback) {
        // Deletes share slot -2, so a second delete made while one is pending is dropped, even for
        // a different notice id.
        if (inFlight.get(-2, true)) {
            inFlight.put(-2, false);

            ApiCall<GeneralResponse<Void>> apiCall = apiClient.getService(NotificationApis.class).deleteNotification(noticeId);
            apiClient.enqueue(apiCall, new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                    inFlight.put(-2, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    inFlight.put(-2, true);
                    callback.onError(e);
                }
            });
        }
    }

    public void release() {
        // Clearing the map after cancelling marks every slot free, because absent keys read as
        // true.
        apiClient.cancelAll();
        inFlight.clear();
    }
}
