/*
 * Fetches the count of new items for a follow feed and fans it out to every registered callback.
 * Screens register together with their lifecycle owner. An observer removes the callback when that
 * owner is destroyed, and it starts the network request on the first resume seen while an access
 * token exists. A successful response is dispatched to all callbacks, and a failure is dispatched
 * as a cleared state.
 */
package com.bilibili.bbq.utils.misc;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.common.ParamsBuilder;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class RedDotHelper {
    private static RedDotHelper instance;
    private RedDotApi api;
    /**
     * Keyed by each callback's toString, so two callbacks with equal strings share one slot and
     * the later one replaces the earlier one.
     */
    private Map<String, RedDotCallback> callbacks;
    /**
     * Shared by all observers: once any registered screen resumes while logged in, no later resume
     * fetches again for the life of this singleton.
     */
    private boolean firstResume;

    public static synchronized RedDotHelper getInstance() {
        if (instance == null) {
            instance = new RedDotHelper();
        }

        return instance;
    }

    private RedDotHelper() {
        this.firstResume = true;
        this.api = (RedDotApi) ApiServiceFactory.createService(RedDotApi.class);
        this.callbacks = new HashMap();
    }

    private RedDotApi getApi() {
        if (this.api == null) {
            this.api = (RedDotApi) ApiServiceFactory.createService(RedDotApi.class);
        }

        return this.api;
    }

    private void requestUpdateNum() {
        Map<String, String> params = (new ParamsBuilder()).put("access_key", AccountService.getInstance().getAccessToken()).getParams();
        getApi().fetchUpdateNum(params).enqueue(new ApiCallback<RedDotHelper.FeedUpdateNumBean>() {
            @Override
            public void onDataSuccess(RedDotHelper.FeedUpdateNumBean data) {
                handleUpdate(data);
            }

            public void handleUpdate(RedDotHelper.FeedUpdateNumBean data) {
                RedDotHelper.this.dispatchUpdate(data);
            }

            public void onError(Throwable t) {
                // A failure is reported to every callback as (false, 0), the same result as
                // clearRedDots.
                RedDotHelper.this.clearRedDots();
            }
        });
    }

    /**
     * Does nothing if the host or the callback is null. The observer keeps the same key, so on
     * destroy it removes exactly this entry.
     */
    public void register(LifecycleOwner host, RedDotHelper.RedDotCallback callback) {
        if (host != null && this.callbacks != null && callback != null) {
            String key = callback.toString();
            host.getLifecycle().addObserver(new RedDotHelper.FeedRedDotObserver(key));
            this.callbacks.put(key, callback);
        }
    }

    public void clearRedDots() {
        dispatchUpdate(null);
    }

    private void dispatchUpdate(RedDotHelper.FeedUpdateNumBean data) {
        // hasUpdate is true only for a positive count: num 3 gives (true, 3), while num 0 and null
        // data both give (false, 0).
        boolean update = data != null && data.num > 0;
        if (this.callbacks != null && this.callbacks.size() > 0) {
            // HashMap keeps no set order, so callbacks are not called in registration order.
            Iterator it = this.callbacks.entrySet().iterator();

            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                ((RedDotHelper.RedDotCallback) entry.getValue()).onUpdate(update, data == null ? 0 : data.num);
            }
        }

    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(AccountService.getInstance().getAccessToken());
    }

    @BaseUrl("https://bbq.bilibili.com")
    public interface RedDotApi {
        @GET("/qing/feed/follow_page/update_num")
        ApiCall<GeneralResponse<RedDotHelper.FeedUpdateNumBean>> fetchUpdateNum(@QueryMap Map<String, String> params);
    }

    @Keep
    public static class FeedUpdateNumBean {
        @JSONField(name = "num")
        public int num;

        @Override
        public String toString() {
            return "FeedUpdateNumBean{num=" + this.num + '}';
        }
    }

    public interface RedDotCallback {
        void onUpdate(boolean hasUpdate, int num);
    }

    private class FeedRedDotObserver implements LifecycleObserver {
        private String key;

        public FeedRedDotObserver(String k) {
            this.key = k;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            // A resume while logged out leaves firstResume true, so a later resume after login
            // still triggers the single fetch.
            if (RedDotHelper.this.firstResume && RedDotHelper.this.isLoggedIn()) {
                RedDotHelper.this.firstResume = false;
                RedDotHelper.this.requestUpdateNum();
            }

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (RedDotHelper.this.callbacks != null) {
                RedDotHelper.this.callbacks.remove(this.key);
            }

        }
    }
}
