/*
 * Keeps the signed-in user's profile as a process-wide singleton. The profile is cached in memory
 * and mirrored as JSON under key "profile" in the "bbq.account.profile" SharedPreferences. init
 * must be called first, because it stores the Context that every save, load and clear uses; it
 * then loads the stored profile and requests a fresh one. Each update call sends one field to the
 * server and, only on success, patches a copy of the cached profile and saves it back. The cache
 * and the listener list are guarded by the instance monitor, and the profile is only ever handed
 * out as a copy.
 */
package com.bilibili.bbq.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.ApiCallback;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.account.bean.ProfileGuideBean;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.ArrayList;
import java.util.List;

public class ProfileManager {

    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile ProfileManager instance;
    /**
     * Stays null until init runs; saveProfile, loadProfile and clearProfile all dereference it.
     */
    private Context context;

    /**
     * Notified only from refreshProfile results. Guarded by this.
     */
    private List<ProfileListener> listeners = new ArrayList<>();

    /**
     * Never returned directly; getProfile hands out copies and saveProfile stores a copy.
     */
    private com.bilibili.bbq.account.bean.ProfileBean profile;

    private ProfileManager() {

    }

    public static ProfileManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (ProfileManager.class) {
                if (instance == null)
                    instance = new ProfileManager();
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Loading first means getters already return the stored profile while the network refresh
        // is still pending.
        loadProfile();
        refreshProfile();
    }

    /**
     * 用户修改用户名
     */
    public void updateUserName(final String name, final ProfileCallback callback) {
        // The change is sent for whatever user AccountService reports at call time.
        long mid = AccountService.getInstance().getUserId();
        ApiServiceFactory.create(ProfileApi.class)
                .editUserName(mid, name)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<Void> data) {
                        // getProfile returns a copy, so the new name reaches the cache only
                        // through saveProfile. The update methods do not notify listeners.
                        ProfileBean copy = getProfile();
                        // With no profile cached, the server change is still reported as a success
                        // but nothing is cached locally.
                        if (copy != null) {
                            copy.uname = name;
                            saveProfile(copy);
                        }
                        if (callback != null) {
                            callback.onSuccess(data.message);
                        }
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<Void>.ApiError error) {
                        if (callback != null) {
                            callback.onError(error.code, error.message);
                        }
                    }
                });
    }

    /**
     * 用户修改头像
     */
    public void updateUserFace(final String face, final ProfileCallback callback) {
        // Follows the same flow as updateUserName, patching the face field instead.
        long mid = AccountService.getInstance().getUserId();
        ApiServiceFactory.create(ProfileApi.class)
                .editUserFace(mid, face)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<Void> data) {
                        ProfileBean copy = getProfile();
                        if (copy != null) {
                            copy.face = face;
                            saveProfile(copy);
                        }
                        if (callback != null) {
                            callback.onSuccess(data.message);
                        }
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<Void>.ApiError error) {
                        if (callback != null) {
                            callback.onError(error.code, error.message);
                        }
                    }
                });
    }

    /**
     * 用户修改生日
     */
    public void updateUserBirth(final String birth, final ProfileCallback callback) {
        // Same flow again; birth is sent and cached as given, without any format checking here.
        long mid = AccountService.getInstance().getUserId();
        ApiServiceFactory.create(ProfileApi.class)
                .editUserBirth(mid, birth)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<Void> data) {
                        ProfileBean copy = getProfile();
                        if (copy != null) {
                            copy.birthday = birth;
                            saveProfile(copy);
                        }
                        if (callback != null) {
                            callback.onSuccess(data.message);
                        }
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<Void>.ApiError error) {
                        if (callback != null) {
                            callback.onError(error.code, error.message);
                        }
                    }
                });
    }

    /**
     * 用户修改性别
     */
    public void updateUserSex(final int sex, final ProfileCallback callback) {
        // Same flow; sex is an int code passed straight through to the server and the cache.
        long mid = AccountService.getInstance().getUserId();
        ApiServiceFactory.create(ProfileApi.class)
                .editUserSex(mid, sex)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<Void> data) {
                        ProfileBean copy = getProfile();
                        if (copy != null) {
                            copy.sex = sex;
                            saveProfile(copy);
                        }
                        if (callback != null) {
                            callback.onSuccess(data.message);
                        }
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<Void>.ApiError error) {
                        if (callback != null) {
                            callback.onError(error.code, error.message);
                        }
                    }
                });
    }

    /**
     * 用户修改地区
     */
    public void updateUserRegion(final int region, final ProfileCallback callback) {
        // Same flow; region is an int code passed straight through to the server and the cache.
        long mid = AccountService.getInstance().getUserId();
        ApiServiceFactory.create(ProfileApi.class)
                .editUserRegion(mid, region)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<Void> data) {
                        ProfileBean copy = getProfile();
                        if (copy != null) {
                            copy.region = region;
                            saveProfile(copy);
                        }
                        if (callback != null) {
                            callback.onSuccess(data.message);
                        }
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<Void>.ApiError error) {
                        if (callback != null) {
                            callback.onError(error.code, error.message);
                        }
                    }
                });
    }

    /**
     * 用户修改签名
     */
    public void updateUserSign(final String sign, final ProfileCallback callback) {
        // Same flow, for the signature field.
        long mid = AccountService.getInstance().getUserId();
        ApiServiceFactory.create(ProfileApi.class)
                .editUserSign(mid, sign)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<Void> data) {
                        ProfileBean copy = getProfile();
                        if (copy != null) {
                            copy.signature = sign;
                            saveProfile(copy);
                        }
                        if (callback != null) {
                            callback.onSuccess(data.message);
                        }
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<Void>.ApiError error) {
                        if (callback != null) {
                            callback.onError(error.code, error.message);
                        }
                    }
                });
    }

    /**
     * 刷新用户信息
     */
    public void refreshProfile() {
        // Without an access token no request is made, and listeners are not told anything.
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            return;
        }
        long userId = AccountService.getInstance().getUserId();
        ApiServiceFactory.create(ProfileApi.class)
                .getUserProfile(userId)
                .enqueue(new ApiCallback<ProfileBean>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<ProfileBean> data) {
                        // A response without a body (null data) goes through saveProfile's null
                        // branch and clears the cache and the stored entry.
                        saveProfile(data.data);
                        // Listeners receive a fresh copy, not the bean that was just saved.
                        notifyListeners(getProfile(), true);
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<ProfileBean>.ApiError error) {
                        // Only these two error codes wipe the cached and stored profile; any other
                        // error keeps it, so listeners then receive the old profile with
                        // success=false.
                        if (error.code == 3001008 || error.code == -101) {
                            saveProfile((ProfileBean) null);
                        }
                        notifyListeners(getProfile(), false);
                    }
                });
    }

    /**
     * A null bean clears both the cache and the stored entry. A copy is cached, so later changes
     * the caller makes to profile do not reach it.
     */
    void saveProfile(ProfileBean profile) {
        if (profile == null) {
            clearProfile();
        }
        else {
            synchronized (this) {
                // The copy is cached, while the caller's bean is serialized below; both hold the
                // same values at this point.
                this.profile = profile.copy();
                SharedPreferences sp = context.getSharedPreferences("bbq.account.profile", Context.MODE_PRIVATE);
                String profileJson = JSON.toJSONString(profile);
                // apply() writes to disk asynchronously, but SharedPreferences reads in this
                // process see the new value at once.
                sp.edit().putString("profile", profileJson).apply();
            }
        }
    }

    /**
     * 加载用户信息
     */
    public ProfileBean loadProfile() {
        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences("bbq.account.profile", Context.MODE_PRIVATE);
            String profileJson = sp.getString("profile", null);
            // A missing or empty entry resets the cache to null instead of keeping an older
            // in-memory value.
            if (!TextUtils.isEmpty(profileJson)) {
                this.profile = JSON.parseObject(profileJson, ProfileBean.class);
            }
            else {
                this.profile = null;
            }
        }
        // Returns a copy made by getProfile, so the caller cannot change the cache.
        return getProfile();
    }


    /**
     * 获取首次进入页面的用户信息
     */
    public void fetchProfileGuide(ApiCallback<ProfileGuideBean> callback) {
        // Hands the caller's callback straight to the API; the result is neither cached nor
        // broadcast.
        ApiServiceFactory.create(ProfileApi.class)
                .getProfileGuide().enqueue(callback);
    }

    /**
     * 根据 id 获取身份信息
     */
    public void fetchIdentity(String id, ApiCallback<ProfileGuideBean> callback) {
        // Like fetchProfileGuide, this caches nothing.
        ApiServiceFactory.create(ProfileApi.class)
                .getIdentity(id).enqueue(callback);
    }

    /**
     * 根据uname face 创建用户信息
     */
    public void submitGuideInfo(final String uname, final String face, final ProfileCallback callback) {
        ApiServiceFactory.create(ProfileApi.class)
                .submitGuideInfo(uname, face)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiCall call, GeneralResponse<Void> data) {
                        // The callback runs before the cache is patched, so getProfile called
                        // inside it still returns the old name and face.
                        if (callback != null) {
                            callback.onSuccess(data.message);
                        }
                        ProfileBean pfBean = getProfile();
                        // With nothing cached there is nothing to patch, so the whole profile is
                        // fetched instead; that refresh also notifies listeners.
                        if (pfBean == null) {
                            refreshProfile();
                            return;
                        }
                        // pfBean is already a copy, so changing it does not affect the cache until
                        // saveProfile runs.
                        pfBean.uname = uname;
                        pfBean.face = face;
                        saveProfile(pfBean);
                    }

                    @Override
                    public void onError(ApiCall call, ApiCallback<Void>.ApiError error) {
                        if (callback != null) {
                            callback.onError(error.code, error.message);
                        }
                    }
                });
    }

    public ProfileBean getProfile() {
        ProfileBean profileBean;
        synchronized (this) {
            // Copied under the lock so callers can change the result freely without racing
            // saveProfile or clearProfile.
            profileBean = profile != null ? profile.copy() : null;
        }
        return profileBean;
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        String userName;
        synchronized (this) {
            // Returns "" only when no profile is cached; a cached profile whose uname is null
            // still returns null.
            userName = profile != null ? profile.uname : "";
        }
        return userName;
    }

    /**
     * 获取用户头像
     */
    public String getFace() {
        String face;
        synchronized (this) {
            // Like getUserName, this returns "" only when no profile is cached.
            face = profile != null ? profile.face : "";
        }
        return face;
    }

    public void clearProfile() {
        // Listeners are not notified; they only learn of the cleared state through a later
        // refreshProfile.
        synchronized (this) {
            profile = null;
            SharedPreferences sp = context.getSharedPreferences("bbq.account.profile", Context.MODE_PRIVATE);
            sp.edit().remove("profile").apply();
        }
    }

    public void addListener(ProfileListener listener) {
        synchronized (this) {
            // Null is ignored. Duplicates are kept, so a listener added twice is called twice per
            // notification.
            if (listener != null)
                listeners.add(listener);
        }
    }

    public void removeListener(ProfileListener listener) {
        synchronized (this) {
            // Removes only one occurrence of a listener that was added more than once.
            if (listener != null)
                listeners.remove(listener);
        }
    }

    private void notifyListeners(ProfileBean bean, boolean success) {
        synchronized (this) {
            // Iterating backwards lets a listener remove itself during the callback; the lock is
            // reentrant on the same thread. Removing index 2 of 4 only shifts index 3, which has
            // already been visited.
            for (int i = listeners.size() - 1; i >= 0; i--)
                listeners.get(i).onProfileChanged(bean, success);
        }
    }

    /**
     * Called only with the results of refreshProfile, while ProfileManager's monitor is held.
     */
    public interface ProfileListener {
        /**
         * 信息改变时通知
         *
         * @param profile 用户信息
         * @param success 是否成功获取到用户信息
         */
        void onProfileChanged(ProfileBean profile, boolean success);
    }

    /**
     * Reports the outcome of one update or submit request: the server message on success, or the
     * ApiError code and message on failure.
     */
    public interface ProfileCallback {
        void onSuccess(String msg);

        void onError(int code, String msg);
    }
}
