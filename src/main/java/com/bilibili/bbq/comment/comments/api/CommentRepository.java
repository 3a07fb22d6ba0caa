/*
 * Builds request parameters for listing, posting, deleting and liking comments from a
 * CommentContext plus the call's arguments. It sends them through CommentApiClient with the cached
 * CommentApis service and relays the result to the caller's ApiCallback. Each of the five
 * operations has its own request code in one shared flag array. A call is dropped without any
 * callback while an earlier call of the same kind is still outstanding. Both the success and the
 * error path reopen the flag before the caller is notified. Different kinds of request can be in
 * flight at the same time.
 */
package com.bilibili.bbq.comment.comments.api;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.bilibili.bbq.comment.comments.CommentContext;
import com.bilibili.bbq.comment.comments.model.CommentListBean;
import com.bilibili.bbq.comment.comments.model.CommentRidBean;
import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论相关请求，同一种请求在返回前不会重复发起
 */
public class CommentRepository {

    // 以请求码为键，true 表示该请求当前可以发起
    private SparseBooleanArray requestFlags = new SparseBooleanArray();

    /**
     * 加载一级评论
     */
    public void loadPrimaryComments(CommentContext commentContext, long refTs, int refRpid, int ps,
                                    int subNum, final ApiCallback<CommentListBean> callback) {
        // Code 1 is this method's slot in requestFlags; codes 1 to 5 are distinct per method, and
        // giving two methods the same code would make them block each other.
        final int requestCode = 1;
        // A missing key reads as true, so the first call of each kind is always allowed. While the
        // flag is false, the method returns without sending anything, and the callback is never
        // invoked.
        if (requestFlags.get(requestCode, true)) {
            // The flag is closed before the request is built, so a second call arriving before the
            // response is ignored.
            requestFlags.put(requestCode, false);
            Map<String, String> params = new HashMap<>();
            params.put("oid", String.valueOf(commentContext.getOid()));
            params.put("type", String.valueOf(commentContext.getType()));
            // The optional paging values are sent only when positive; 0 or a negative number
            // leaves them out of the query. Note that refRpid is sent under ref_pos.
            if (refTs > 0)
                params.put("ref_ts", String.valueOf(refTs));
            if (refRpid > 0)
                params.put("ref_pos", String.valueOf(refRpid));
            if (ps > 0)
                params.put("ps", String.valueOf(ps));
            if (subNum > 0)
                params.put("sub_num", String.valueOf(subNum));
            // With a comment id, that id becomes ref_rid and the anchor goes in ref_sub_rid, even
            // when the anchor is 0. Without one, a positive anchor alone becomes ref_rid. For
            // example, commentId 0 and anchor 42 send ref_rid=42 and no ref_sub_rid.
            if (commentContext.getCommentId() > 0) {
                params.put("ref_rid", String.valueOf(commentContext.getCommentId()));
                params.put("ref_sub_rid", String.valueOf(commentContext.getAnchor()));
            } else if (commentContext.getAnchor() > 0) {
                params.put("ref_rid", String.valueOf(commentContext.getAnchor()));
            }
            // query_id is sent only when non-empty; TextUtils.isEmpty also treats null as empty.
            if (!TextUtils.isEmpty(commentContext.getQueryId()))
                params.put("query_id", commentContext.getQueryId());
            // createService returns the same cached CommentApis instance on every call, so
            // fetching it per request costs only a synchronized map lookup.
            ApiCall<GeneralResponse<CommentListBean>> realCall = CommentApiClient
                    .createService(CommentApis.class)
                    .getPrimaryCommentList(params);
            CommentApiClient.enqueue(realCall, new ApiCallback<CommentListBean>() {
                @Override
                public void onDataSuccess(final CommentListBean data) {
                    // The flag is reopened before delegating, so the caller's onDataSuccess may
                    // start another request of this kind.
                    requestFlags.put(requestCode, true);
                    callback.onDataSuccess(data);
                }


                @Override
                public void onError(Throwable t) {
                    // Errors also reopen the flag; without this, one failure would block this
                    // request kind for the rest of the repository's life.
                    requestFlags.put(requestCode, true);
                    callback.onError(t);
                }
            });
        }
    }

    /**
     * 加载二级评论
     */
    public void loadSecondaryComments(final CommentContext commentContext, long refTs, final int refRpid, int ps,
                                      final long root, final String showRid, final ApiCallback<CommentListBean> callback) {
        // Code 2 keeps secondary loads independent of primary loads. Only one secondary load can
        // be outstanding at once, even for different root comments.
        final int requestCode = 2;
        if (requestFlags.get(requestCode, true)) {
            requestFlags.put(requestCode, false);
            Map<String, String> params = new HashMap<>();
            params.put("oid", String.valueOf(commentContext.getOid()));
            params.put("type", String.valueOf(commentContext.getType()));
            // root is always sent, including 0, unlike the optional values that follow.
            params.put("root", String.valueOf(root));
            if (refTs > 0)
                params.put("ref_ts", String.valueOf(refTs));
            if (refRpid > 0)
                params.put("ref_pos", String.valueOf(refRpid));
            if (ps > 0)
                params.put("ps", String.valueOf(ps));
            // showRid is passed through as a string and is sent only when non-empty.
            if (!TextUtils.isEmpty(showRid))
                params.put("show_sub_rid", showRid);
            if (!TextUtils.isEmpty(commentContext.getQueryId()))
                params.put("query_id", commentContext.getQueryId());

            ApiCall<GeneralResponse<CommentListBean>> realCall = CommentApiClient
                    .createService(CommentApis.class)
                    .getSecondaryCommentList(params);
            CommentApiClient.enqueue(realCall, new ApiCallback<CommentListBean>() {
                @Override
                public void onDataSuccess(CommentListBean data) {
                    requestFlags.put(requestCode, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable t) {
                    requestFlags.put(requestCode, true);
                    callback.onError(t);
                }
            });
        }
    }

    public void addComment(final CommentContext commentContext, String content, long root, long parent,
                            final ApiCallback<CommentRidBean> callback) {
        // Code 3: while a post is in flight, further submissions are ignored, so repeated taps
        // cannot post twice.
        final int requestCode = 3;
        if (requestFlags.get(requestCode, true)) {
            requestFlags.put(requestCode, false);
            Map<String, String> params = new HashMap<>();
            params.put("oid", String.valueOf(commentContext.getOid()));
            params.put("type", String.valueOf(commentContext.getType()));
            // The content is put into the form unaltered.
            params.put("message", content);
            // root is sent only when positive, so a top-level comment omits it.
            if (root > 0)
                params.put("root", String.valueOf(root));
            // parent is sent only when it differs from root. Replying directly to a root comment,
            // e.g. root 10 and parent 10, sends just root=10.
            if (parent > 0 && parent != root)
                params.put("parent", String.valueOf(parent));
            if (!TextUtils.isEmpty(commentContext.getQueryId()))
                params.put("query_id", commentContext.getQueryId());

            ApiCall<GeneralResponse<CommentRidBean>> realCall = CommentApiClient
                    .createService(CommentApis.class)
                    .addComment(params);
            CommentApiClient.enqueue(realCall, new ApiCallback<CommentRidBean>() {
                @Override
                public void onDataSuccess(CommentRidBean data) {
                    requestFlags.put(requestCode, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable t) {
                    requestFlags.put(requestCode, true);
                    callback.onError(t);
                }
            });
        }
    }

    public void deleteComment(final CommentContext commentContext, long rpid, final ApiCallback<Void> callback) {
        // Code 4 allows one delete at a time; deleting a different comment meanwhile is dropped,
        // not queued.
        final int requestCode = 4;
        if (requestFlags.get(requestCode, true)) {
            requestFlags.put(requestCode, false);
            Map<String, String> params = new HashMap<>();
            params.put("oid", String.valueOf(commentContext.getOid()));
            params.put("type", String.valueOf(commentContext.getType()));
            // The comment id goes out under the key rid.
            params.put("rid", String.valueOf(rpid));
            if (!TextUtils.isEmpty(commentContext.getQueryId()))
                params.put("query_id", commentContext.getQueryId());

            ApiCall<GeneralResponse<Void>> realCall = CommentApiClient
                    .createService(CommentApis.class)
                    .delComment(params);
            CommentApiClient.enqueue(realCall, new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                    requestFlags.put(requestCode, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable t) {
                    requestFlags.put(requestCode, true);
                    callback.onError(t);
                }
            });
        }
    }

    public void likeComment(CommentContext commentContext, long rid, int action, final ApiCallback<Void> callback) {
        // Code 5: a like on another comment while one is pending is dropped, not queued.
        final int requestCode = 5;
        if (requestFlags.get(requestCode, true)) {
            requestFlags.put(requestCode, false);
            Map<String, String> params = new HashMap<>();
            params.put("oid", String.valueOf(commentContext.getOid()));
            params.put("type", String.valueOf(commentContext.getType()));
            params.put("rid", String.valueOf(rid));
            // action is forwarded as a plain number, with no interpretation here.
            params.put("action", String.valueOf(action));
            if (!TextUtils.isEmpty(commentContext.getQueryId()))
                params.put("query_id", commentContext.getQueryId());

            ApiCall<GeneralResponse<Void>> realCall = CommentApiClient
                    .createService(CommentApis.class)
                    .likeComment(params);
            CommentApiClient.enqueue(realCall, new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                    requestFlags.put(requestCode, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable t) {
                    requestFlags.put(requestCode, true);
                    callback.onError(t);
                }
            });
        }


    }

}
