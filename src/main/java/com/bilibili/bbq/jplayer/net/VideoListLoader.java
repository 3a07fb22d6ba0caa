/*
 * Turns a stored InvokerCursorParam into a next-page or previous-page request against
 * VideoListApiService. loadNext and loadPrev read the matching cursor from keyParams, choose the
 * endpoint from the param's type code, and enqueue the call with the caller's ApiCallback. Their
 * return value only says whether a request was sent, not whether it succeeded.
 */
package com.bilibili.bbq.jplayer.net;

import android.text.TextUtils;

import app.common.ZoomLevels;

import com.bilibili.bbq.jplayer.bean.FollowVideoPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerCursorParam;
import com.bilibili.bbq.jplayer.storage.InvokerSpaceCursorParam;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class VideoListLoader {
    /**
     * One service proxy per loader, created with the loader and reused for every page.
     */
    VideoListApiService listApi = ApiServiceFactory.create(VideoListApiService.class);

    /**
     * 下一页
     */
    public boolean loadNext(InvokerCursorParam param, ApiCallback<FollowVideoPageBean> callback) {
        String nextCursor = param.keyParams.get("next_cursor_value");
        // An empty or absent cursor stops here: nothing is sent and false is returned.
        if (TextUtils.isEmpty(nextCursor)) {
            return false;
        }
        // Example: type 64 with next_cursor_value "c2" calls requestTopic(param, null, "c2") and
        // returns true; type 2 falls to default and returns false.
        switch (param.type) {
            case 1:
                // A type-1 param must be an InvokerSpaceCursorParam, or this cast throws
                // ClassCastException.
                InvokerSpaceCursorParam spaceCursorParam = (InvokerSpaceCursorParam) param;
                requestSpace(spaceCursorParam, null, nextCursor, callback);
                break;
            case 64:
            case 128:
                requestTopic(param, null, nextCursor, callback);
                break;
            case 4:
                requestSearch(param, null, nextCursor, callback);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 上一页
     */
    public boolean loadPrev(InvokerCursorParam param, ApiCallback<FollowVideoPageBean> callback) {
        String prevCursor = param.keyParams.get("pre_cursor_value");
        if (TextUtils.isEmpty(prevCursor)) {
            return false;
        }
        // Same dispatch as loadNext, with the cursor moved to the prev slot.
        switch (param.type) {
            case 1:
                InvokerSpaceCursorParam spaceCursorParam = (InvokerSpaceCursorParam) param;
                requestSpace(spaceCursorParam, prevCursor, null, callback);
                break;
            case 64:
            case 128:
                requestTopic(param, prevCursor, null, callback);
                break;
            case 4:
                requestSearch(param, prevCursor, null, callback);
                break;
            default:
                return false;
        }
        return true;
    }


    private void requestSearch(InvokerCursorParam param, String prevCursor, String nextCursor, ApiCallback<FollowVideoPageBean> callback) {
        String querString = param.keyParams.get("queryString");
        // highlight is always sent as 1.
        listApi.searchVideos(querString, prevCursor, nextCursor, 1)
                .enqueue(callback);
    }

    private void requestTopic(InvokerCursorParam param, String prevCursor, String nextCursor, ApiCallback<FollowVideoPageBean> callback) {
        long topicId = 0;
        try {
            String topicIdStr = param.keyParams.get("topicId");
            // A missing or non-numeric topicId makes this throw; the exception is caught, so the
            // request still goes out with topicId 0.
            topicId = Long.valueOf(topicIdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listApi.getTopicDetail(topicId, prevCursor, nextCursor).enqueue(callback);
    }

    private void requestSpace(InvokerSpaceCursorParam param, String prevCursor, String nextCursor, ApiCallback<FollowVideoPageBean> callback) {
        // pageType 2 selects the liked list and any other value the uploader's own videos; both
        // send ZoomLevels' maximum level as qn.
        if (param.pageType == 2) {
            listApi.getLikedVideos(prevCursor, nextCursor, param.upMid, ZoomLevels.getInstance().getMaxLevel()).enqueue(callback);
        } else {
            listApi.getSpaceVideos(prevCursor, nextCursor, param.upMid, ZoomLevels.getInstance().getMaxLevel()).enqueue(callback);
        }
    }
}
