/*
 * Wraps the favorites endpoints so that at most one list load and one removal are in flight at a
 * time. Each public method checks its own flag in requestFlags and clears it. It then builds the
 * call through the shared FavorRequestManager and enqueues it with a wrapper callback that
 * restores the flag before forwarding success or error. cancelAll stops pending calls and resets
 * every flag.
 */
package com.bilibili.bbq.space.favor.api;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.bilibili.bbq.space.favor.api.bean.FavorListBean;
import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

public class FavorRepository {
    /**
     * Keys into requestFlags; a stored false means that operation's request is still outstanding.
     */
    private static final int FLAGS_FAVOR_LIST = 0x01;
    private static final int FLAGS_REMOVE_FAVOR = 0x02;
    private SparseBooleanArray requestFlags = new SparseBooleanArray();
    private FavorRequestManager manager = new FavorRequestManager();

    public void loadFavorList(String cur, final ApiCallback<FavorListBean> callback) {
        // A missing key reads as true, so the first call proceeds. A call made while one is
        // pending is dropped silently, and its callback is never invoked.
        if (requestFlags.get(FLAGS_FAVOR_LIST, true)) {
            requestFlags.put(FLAGS_FAVOR_LIST, false);
            // Null is normalised to the empty string so a cursor value is always sent.
            if (TextUtils.isEmpty(cur)) {
                cur = "";
            }
            // obj_type is fixed at 1 here and in removeFavor.
            ApiCall<GeneralResponse<FavorListBean>> call = manager.getService(FavorApis.class).getFavorList(cur, 1);
            manager.enqueue(call, new ApiCallback<FavorListBean>() {

                @Override
                public void onDataSuccess(FavorListBean data) {
                    // The flag is restored before forwarding, so the caller's callback can start
                    // the next load at once without being blocked.
                    requestFlags.put(FLAGS_FAVOR_LIST, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable t) {
                    requestFlags.put(FLAGS_FAVOR_LIST, true);
                    callback.onError(t);
                }
            });
        }
    }

    public void removeFavor(String id, final ApiCallback<Void> callback) {
        if (requestFlags.get(FLAGS_REMOVE_FAVOR, true)) {
            requestFlags.put(FLAGS_REMOVE_FAVOR, false);
            ApiCall<GeneralResponse<Void>> call =  manager.getService(FavorApis.class).removeFromFavor(id, 1);
            manager.enqueue(call, new ApiCallback<Void>() {

                @Override
                public void onDataSuccess(Void data) {
                    requestFlags.put(FLAGS_REMOVE_FAVOR, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable t) {
                    requestFlags.put(FLAGS_REMOVE_FAVOR, true);
                    callback.onError(t);
                }
            });
        }
    }

    public void cancelAll() {
        manager.cancelAll();
        // Clearing makes every flag read as true again, so later calls are not blocked even if a
        // cancelled request never reports back.
        requestFlags.clear();
    }
}
