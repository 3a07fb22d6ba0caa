/*
 * Static helpers that create the VideoApi service on each call and enqueue the request. The given
 * callback receives the response or the failure.
 */
package app.common;

import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class VideoRequests {
    public static void fetchPages(int avid, final ApiCallback<PagesItemBean> callback) {
        ApiServiceFactory.createService(VideoApi.class).loadPages(avid).enqueue(callback);
    }

    public static void fetchArcs(String cursor,final ApiCallback<ArcListBean> callback) {
        ApiServiceFactory.createService(VideoApi.class).loadArcs(cursor).enqueue(callback);
    }
}
