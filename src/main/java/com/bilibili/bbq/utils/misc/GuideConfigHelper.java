/*
 * Holds the login-guide and user-guide settings fetched from the server and hands them to callers
 * as plain values. The first getInstance call builds the API client and starts the fetch at once.
 * A successful response replaces the in-memory FeatureBean and also writes it as JSON to
 * preferences. Each getter first falls back to that cached JSON when nothing is in memory. It then
 * returns a fixed default if the bean or its section is still absent.
 */
package com.bilibili.bbq.utils.misc;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.common.ForegroundTracker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

import tv.danmaku.android.log.BLog;

public class GuideConfigHelper {
    private static GuideConfigHelper instance;
    private GuideConfigApi api;
    /**
     * In-memory copy. It is null until the fetch succeeds or a getter loads the cache, and it goes
     * back to null if a response carries no feature object.
     */
    private FeatureBean featureBean;
    private Context context;

    /**
     * Synchronized so that only one instance is created, and so the fetch in the constructor
     * starts only once, even when threads race on the first call.
     */
    public static synchronized GuideConfigHelper getInstance() {
        if (instance == null) {
            instance = new GuideConfigHelper();
        }

        return instance;
    }

    private GuideConfigHelper() {
        this.api = ApiServiceFactory.createService(GuideConfigApi.class);
        // The context comes from the foreground tracker, so no activity is needed to build this
        // object; binding it also starts the request.
        bindContext(ForegroundTracker.getAppContext());
    }

    private void bindContext(Context context) {
        // Set before the request is enqueued so that the success callback has a context for the
        // preferences write.
        this.context = context;
        requestGuideConfig();
    }

    /**
     * Asynchronous: the getters do not wait for it, so calls made before the response arrives see
     * only the cached value or the defaults.
     */
    private void requestGuideConfig() {
        getApi().fetchGuideConfig().enqueue(new ApiCallback<GuideConfigBean>() {
            @Override
            public void onDataSuccess(GuideConfigBean data) {
                BLog.dfmt("GuideConfigHelper", "requestGuideConfig...data=%s", new Object[]{data});

                if (data != null) {
                    try {
                        // Assigned even when null, so the next getter call reloads from the cache
                        // instead.
                        GuideConfigHelper.this.featureBean = data.featureBean;
                        // The cache is read back as a FeatureBean
                        String dataJson = JSON.toJSONString(data.featureBean);
                        // Only a non-null bean is written, so a response without a feature object
                        // keeps the previously cached JSON; apply writes to disk asynchronously.
                        if (data.featureBean != null && !TextUtils.isEmpty(dataJson)) PreferenceHelper.getPreferences(GuideConfigHelper.this.context).edit().putString("guideConfig1.0", dataJson).apply();
                    } catch (Exception e) {
                        // A serialization or preference failure is only logged, and the bean
                        // already assigned above stays in use in memory.
                        BLog.efmt("GuideConfigHelper", "e=%s", new Object[]{e.fillInStackTrace()});
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                BLog.efmt("GuideConfigHelper", "requestGlobalConfig...t=%s", new Object[]{t.fillInStackTrace()});
            }
        });
    }

    /**
     * Returns null when nothing is stored or when the stored JSON cannot be parsed, which leaves
     * the getters on their defaults.
     */
    private FeatureBean loadCachedConfig() {
        FeatureBean cachedBean = null;
        String cached = PreferenceHelper.getPreferences(this.context).getString("guideConfig1.0", "");
        if (!TextUtils.isEmpty(cached)) try {
            cachedBean = JSON.parseObject(cached, FeatureBean.class);
        } catch (Exception e) {
            BLog.efmt("GuideConfigHelper", "e=%s", new Object[]{e.fillInStackTrace()});
        }
        return cachedBean;
    }


    public int getViewedVideo() {
        if (this.featureBean == null) this.featureBean = loadCachedConfig();

        // -1 marks that no login-guide section is known, which keeps it apart from a configured
        // count of 0.
        return (this.featureBean == null || this.featureBean.loginGuide == null) ? -1 : this.featureBean.loginGuide.viewedVideo;
    }


    public int getLoginGuideWaitMs() {
        if (this.featureBean == null) this.featureBean = loadCachedConfig();

        // Seconds from the server are turned into milliseconds, so wait_second 3 gives 3000; the
        // result is 0 when the section is unknown.
        return (this.featureBean == null || this.featureBean.loginGuide == null) ? 0 : (this.featureBean.loginGuide.waitSecond * 1000);
    }

    /**
     * Like the other text getters, a missing bean or section gives null, not an empty string.
     */
    public String getLoginBtnInfo() {
        if (this.featureBean == null) this.featureBean = loadCachedConfig();

        return (this.featureBean == null || this.featureBean.loginGuide == null) ? null : this.featureBean.loginGuide.btnInfo;
    }


    public String getLoginGuideInfo() {
        if (this.featureBean == null) this.featureBean = loadCachedConfig();

        return (this.featureBean == null || this.featureBean.loginGuide == null) ? null : this.featureBean.loginGuide.guideInfo;
    }


    public int getUserGuideWaitMs() {
        if (this.featureBean == null) this.featureBean = loadCachedConfig();

        // Same conversion as the login wait, but from the user_guide section: 5 seconds gives
        // 5000.
        return (this.featureBean == null || this.featureBean.userGuide == null) ? 0 : (this.featureBean.userGuide.waitSecond * 1000);
    }

    public String getUserBtnInfo() {
        if (this.featureBean == null) this.featureBean = loadCachedConfig();

        return (this.featureBean == null || this.featureBean.userGuide == null) ? null : this.featureBean.userGuide.btnInfo;
    }


    public String getUserGuideInfo() {
        if (this.featureBean == null) this.featureBean = loadCachedConfig();

        return (this.featureBean == null || this.featureBean.userGuide == null) ? null : this.featureBean.userGuide.guideInfo;
    }


    /**
     * Recreates the service only if the field is null; the constructor normally sets it.
     */
    private GuideConfigApi getApi() {
        if (this.api == null) this.api = ApiServiceFactory.createService(GuideConfigApi.class);
        return this.api;
    }

    /**
     * onDataSuccess receives the GuideConfigBean taken out of the GeneralResponse envelope that
     * this call declares.
     */
    @BaseUrl("https://bbq.bilibili.com")
    public interface GuideConfigApi {
        @GET("/qing/user/setting")
        ApiCall<GeneralResponse<GuideConfigHelper.GuideConfigBean>> fetchGuideConfig();
    }

    /**
     * Keep stops a code shrinker from removing or renaming these members, so fastjson can still
     * fill the public fields by their JSONField names.
     */
    @Keep
    public static class GuideConfigBean {
        @JSONField(name = "feature")
        public GuideConfigHelper.FeatureBean featureBean;

        @Override
        public String toString() {
            return "GuideConfigBean{featureBean=" + this.featureBean + '}';
        }
    }

    /**
     * This is the part that is cached, and either section may be absent, which the getters treat
     * as not configured.
     */
    @Keep
    public static class FeatureBean {
        @JSONField(name = "login_guide")
        public LoginGuideBean loginGuide;

        @JSONField(name = "user_guide")
        public UserGuideBean userGuide;

        @Override
        public String toString() {
            return "SettingBean{publicSetting=" + this.userGuide + ", updateSetting=" + this.loginGuide + '}';
        }
    }

    /**
     * The fields map to snake_case JSON keys; icon is parsed and cached, but no getter here reads
     * it.
     */
    @Keep
    public static class LoginGuideBean {
        @JSONField(name = "btn_info")
        public String btnInfo;

        @JSONField(name = "guide_info")
        public String guideInfo;

        @JSONField(name = "icon")
        public String icon;

        @JSONField(name = "viewed_video")
        public int viewedVideo;

        @JSONField(name = "wait_second")
        public int waitSecond;


        @Override
        public String toString() {
            return "LoginGuideBean{icon='" + this.icon + '\'' + ", viewedVideo='" + this.viewedVideo + '\'' + ", guideInfo='" + this.guideInfo + '\'' + ", waitSecond='" + this.waitSecond + '\'' + ", btnInfo='" + this.btnInfo + '\'' + '}';
        }
    }

    /**
     * Same layout as LoginGuideBean, without viewed_video.
     */
    @Keep
    public static class UserGuideBean {
        @JSONField(name = "btn_info")
        public String btnInfo;


        @JSONField(name = "guide_info")
        public String guideInfo;


        @JSONField(name = "icon")
        public String icon;


        @JSONField(name = "wait_second")
        public int waitSecond;

        @Override
        public String toString() {
            return "UserGuideBean{icon='" + this.icon + '\'' + ", guideInfo='" + this.guideInfo + '\'' + ", btnInfo='" + this.btnInfo + '\'' + '}';
        }
    }
}
