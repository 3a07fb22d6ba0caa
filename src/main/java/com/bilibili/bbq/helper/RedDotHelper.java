/*
 * Keeps one shared instance that asks a GET endpoint how many feed updates are waiting and passes
 * the answer to every registered listener. observe stores a listener and attaches a lifecycle
 * observer to its owner; that observer removes the listener when the owner is destroyed. The first
 * resume of any observed owner, while an access token exists, triggers the single fetch. Success
 * hands the returned count to dispatchUpdate, and failure reports no update with count 0, so every
 * listener receives the same pair.
 */
package com.bilibili.bbq.helper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.okretro.call.ApiCall;
import app.common.ParamsBuilder;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.okretro.BiliApiDataCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class RedDotHelper {
    private static RedDotHelper instance = null;
    /**
     * Created eagerly; getApi rebuilds it if it is ever null.
     */
    private RedDotApi api = ServiceGenerator.createService(RedDotApi.class);
    /**
     * Keyed by the listener's toString, so a second listener with the same string replaces the
     * first.
     */
    private Map<String, UpdateListener> listeners = new HashMap<>();
    /**
     * Shared by all observers: once any owner resumes while logged in, the flag is cleared and no
     * later resume fetches again.
     */
    private boolean firstResume = true;

    public interface UpdateListener {
        void onRedDotChanged(boolean hasUpdate, int count);
    }

    private class FeedRedDotObserver implements LifecycleObserver {
        private String key;

        public FeedRedDotObserver(String key) {
            this.key = key;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            // A resume while logged out leaves the flag set, so a resume after login still
            // triggers the fetch.
            if (RedDotHelper.this.firstResume && RedDotHelper.this.isLoggedIn()) {
                RedDotHelper.this.firstResume = false;
                RedDotHelper.this.fetchUpdateNum();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (RedDotHelper.this.listeners != null) {
                // Removes whatever listener is stored under this key at the time of the owner's
                // destruction.
                RedDotHelper.this.listeners.remove(this.key);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized RedDotHelper getInstance() {
        if (instance == null) {
            instance = new RedDotHelper();
        }
        return instance;
    }

    private RedDotHelper() {
    }

    private RedDotApi getApi() {
        if (this.api == null) {
            this.api = ServiceGenerator.createService(RedDotApi.class);
        }
        return this.api;
    }

    private void fetchUpdateNum() {
        // The account's access token is sent as the access_key query parameter.
        Map<String, String> build = new ParamsBuilder().put("access_key", AccountService.getInstance().getAccessToken()).getParams();
        getApi().getUpdateNum(build).enqueue(new BiliApiDataCallback<FeedUpdateNumBean>() {
            @Override
            public void onError(Throwable error) {
                // Any failure reaches listeners as hasUpdate false with count 0.
                RedDotHelper.this.notifyNoUpdate();
            }

            public void handleUpdate(@Nullable FeedUpdateNumBean feedUpdateNumBean) {
                RedDotHelper.this.dispatchUpdate(feedUpdateNumBean);
            }

            @Override
            public void onDataSuccess(@Nullable FeedUpdateNumBean feedUpdateNumBean) {
                handleUpdate(feedUpdateNumBean);
            }
        });
    }

    public void observe(LifecycleOwner owner, UpdateListener updateListener) {
        if (!(owner == null || this.listeners == null || updateListener == null)) {
            // With the default Object.toString, the key includes the object's hash code, so
            // distinct listener objects usually get distinct keys.
            String key = updateListener.toString();
            owner.getLifecycle().addObserver(new FeedRedDotObserver(key));
            this.listeners.put(key, updateListener);
        }
    }

    public void notifyNoUpdate() {
        dispatchUpdate(null);
    }

    private void dispatchUpdate(FeedUpdateNumBean feedUpdateNumBean) {
        boolean hasUpdate = true;
        // Worked cases: num 3 gives (true, 3); num 0 gives (false, 0); num -2 gives (false, -2);
        // null gives (false, 0).
        if (feedUpdateNumBean == null || feedUpdateNumBean.num <= 0) {
            hasUpdate = false;
        }
        Map<String, UpdateListener> map = this.listeners;
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, UpdateListener> entry : this.listeners.entrySet()) {
                entry.getValue().onRedDotChanged(hasUpdate, feedUpdateNumBean == null ? 0 : feedUpdateNumBean.num);
            }
        }
    }

    @Keep
    public static class FeedUpdateNumBean {
        /**
         * fastjson fills this from the "num" field of the response data.
         */
        @JSONField(name = "num")
        public int num;

        @Override
        public String toString() {
            return "FeedUpdateNumBean{num=" + this.num + '}';
        }
    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(AccountService.getInstance().getAccessToken());
    }

    @BaseUrl("https://api.example")
    public interface RedDotApi {
        @GET("/qing/feed/follow_page/update_num")
        ApiCall<GeneralResponse<FeedUpdateNumBean>> getUpdateNum(@QueryMap Map<String, String> map);
    }
}
