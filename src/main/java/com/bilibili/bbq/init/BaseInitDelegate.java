/*
 * Holds the startup shared by every process. onCreate configures API signing and host, the
 * account, the device-id library, AppInfo, the global Rx error handler, logging, the HTTP stack,
 * Foundation and finally the hotfix manager. The order is load-bearing, because later steps read
 * what earlier ones set. onPostCreate adds event logging, APM config and free-data setup.
 * Subclasses call super.onCreate first and then add crash reporting and their own work through
 * initCrashReport.
 */
package com.bilibili.bbq.init;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.common.ApmConfigSource;
import app.common.AppInfo;
import app.common.AppInfoProvider;
import app.common.BiliIdInitializer;
import app.common.BiliIdManager;
import app.common.ConfigHolder;
import app.common.DeviceIdentity;
import app.common.ForegroundTracker;
import app.common.FreeDataNetInterceptor;
import app.common.HttpClientProvider;
import app.common.InMemoryCookieJar;
import app.common.NeuronLogger;
import app.common.OkHttpUrlStreamHandlerFactory;
import app.common.SkipConfig;
import app.common.UatTrustConfigurator;
import app.common.UnicomEnabledProvider;

import com.bilibili.api.ClientInfo;
import com.bilibili.api.base.util.ExecutorHub;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.environ.helper.EnvironmentInfo;
import com.bilibili.bbq.environ.helper.LogInitializer;
import com.bilibili.bbq.environ.helper.LogReporter;
import com.bilibili.bbq.hotfix.HotfixUtils;
import com.bilibili.bbq.qbase.AppInitDelegate;
import com.bilibili.bbq.qbase.LogBridge;
import com.bilibili.bbq.utils.misc.ChannelUtils;
import com.bilibili.bbq.utils.misc.PropertieUtils;
import com.bilibili.fd_service.FreeDataConfig;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.biliid.internal.fingerprint.msa.MsaHelper;
import com.bilibili.lib.biliid.utils.BiliIdUtils;
import com.bilibili.lib.foundation.Foundation;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.URL;
import java.util.HashSet;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.Dispatcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 主要用于处理各个进程的初始化流程
 */

public class BaseInitDelegate implements AppInitDelegate {

    @Override
    public void onAttach(Application application) {
    }

    @Override
    public void onCreate(Application application) {
        // Runs first so BiliConfig's provider exists before initApi itself reads the host back and
        // before any request is signed.
        initApi(application);

        // Before initBiliId: its fingerprint task reads the user id on another thread.
        AccountService.getInstance().init(application.getApplicationContext());

        initBiliId();

        // initStats fills AppInfo, which initNetwork reads through AppInfo.instance, so it must
        // come before initNetwork.
        initStats();

        // 全局未处理异常直接忽略
        RxJavaPlugins.setErrorHandler((Throwable throwable) -> ignoreError(throwable));

        LogInitializer.initialize(application);

        initNetwork(application);

        Foundation.init(
                application,
                application.getSharedPreferences("foundation.sp", Context.MODE_PRIVATE),
                new Foundation.Config(30300000));

        // The method reference is evaluated each time the hotfix manager wants a buvid, so it
        // returns whatever BiliIdInitializer holds at that moment. install then calls
        // HotfixManager.resume.
        HotfixUtils.initManager(BaseInitDelegate::getDeviceId);
        HotfixUtils.install();
    }

    /**
     * Swallows the error with no logging, so failures sent to the Rx global handler leave no
     * trace.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private static String getDeviceId() {
        return BiliIdInitializer.getDeviceId();
    }

    /**
     * Reaches BiliConfig through the provider's getHost. A subclass can override it to point the
     * API at another environment.
     */
    @NotNull
    public String getEnvironmentName() {
        return "online";
    }

    private void initApi(Application application) {
        // Each getter runs on every call rather than once. getHost goes through
        // BaseInitDelegate.this, so an override of getEnvironmentName in the runtime subclass
        // takes effect.
        com.bilibili.api.BiliConfig.setProvider(new com.bilibili.api.BiliConfig.ConfigProvider() {
            @Override
            public String getAppSecret() {
                return ChannelUtils.getChannel();
            }

            @Override
            public String getSignSeed() {
                // Chosen by the host BiliConfig reports: "uat" gives "android_bbq_uat", and any
                // other host, including "online", gives "android_bbq".
                return TextUtils.equals("uat", com.bilibili.api.BiliConfig.getHost()) ? "android_bbq_uat" : "android_bbq";
            }

            @Override
            public String getHost() {
                return com.bilibili.bbq.init.BaseInitDelegate.this.getEnvironmentName();
            }

            @Override
            public String getAppKey() {
                return com.bilibili.api.BiliConfig.getSignature();
            }

            @Override
            public int getVersionCode() {
                return 30300000;
            }

            @Override
            public String getChannel() {
                return "3.3.0.00";
            }
        });
        // The signed-in user's key goes on every request that names no other parameter provider.
        com.bilibili.okretro.ApiServiceFactory.REGISTRY.put(app.common.BaseParamsProvider.class.hashCode(), new com.bilibili.bbq.account.AccessKeyParams());
        // Reads the host back from BiliConfig, so this line must stay after setProvider.
        ForegroundTracker.getInstance(application).setEnvironment(com.bilibili.api.BiliConfig.getHost());
    }

    private void initBiliId() {
        BiliIdUtils.Config biliIDConfig = new BiliIdUtils.Config() {
            @Override
            public int getVersionCode() {
                return 30300000;
            }

            @Override
            @NotNull
            public String getPackageName() {
                return "com.bilibili.qing";
            }

            @Override
            public boolean isDebugMode() {
                return false;
            }

            @NotNull
            @Override
            public Context getContext() {
                return ForegroundTracker.getAppContext();
            }

            @Nullable
            @Override
            public String getAccessToken() {
                return AccountService.getInstance().getAccessToken();
            }

            @Override
            public long getElapsedRealtime() {
                return SystemClock.elapsedRealtime();
            }

            @NotNull
            @Override
            public String getChannel() {
                return ChannelUtils.getChannel();
            }

            @NotNull
            @Override
            public String getMid() {
                // String concatenation turns the numeric user id into text; for example, 12345
                // becomes "12345".
                return "" + AccountService.getInstance().getUserId();
            }

            @Nullable
            @Override
            public String getExtraInfo() {
                return null;
            }

            @NotNull
            @Override
            public SkipConfig getSkipConfig() {
                return new SkipConfig(false, new HashSet<String>());
            }

            @Override
            public String getVersionCodeString() {
                return "30300000";
            }

            @Override
            public int getAppId() {
                return 10;
            }

        };
        // Must follow AccountService.init, because getAccessToken and getMid call into
        // AccountService.
        BiliIdInitializer.init(biliIDConfig);
    }

    private void initStats() {
        // These getters are evaluated when AppInfo asks for a value, not now. The device id
        // reported, for example, follows BiliIdInitializer at that time.
        AppInfo.init(new AppInfo.Provider() {
            @NotNull
            @Override
            public String getDeviceId() {
                return BiliIdInitializer.getDeviceId();
            }

            @Override
            public int getVersionCode() {
                return 30300000;
            }

            @NotNull
            @Override
            public String getMid() {
                String oaid;
                // If reading the OAID throws, the error is printed and an empty string is
                // returned, so no Exception leaves this getter.
                try {
                    oaid = MsaHelper.getOaid();
                } catch (Exception e) {
                    e.printStackTrace();
                    oaid = "";
                }
                return oaid;
            }

            @NotNull
            @Override
            public String getAccessKey() {
                return DeviceIdentity.getAccessKey(ForegroundTracker.getAppContext());
            }

            @NotNull
            @Override
            public String getBuvid() {
                return DeviceIdentity.getBuvid(ForegroundTracker.getAppContext());
            }

            @Override
            public long getBuildTime() {
                return AccountService.getInstance().getUserId();
            }

            @NotNull
            @Override
            public String getVersionName() {
                return ChannelUtils.getChannel();
            }

            @NotNull
            @Override
            public String getChannel() {
                return getEnvironmentName();
            }

            @NotNull
            @Override
            public String getOsVersion() {
                return BiliIdInitializer.getDeviceId();
            }

            @NotNull
            @Override
            public String getDeviceModel() {
                return BiliIdManager.getInstance().getDeviceId();
            }
        });
    }

    /**
     * Crash reporting for subclasses, called after super.onCreate. Here uploadProcess is true only
     * from MainInitDelegate; CommonInitDelegate never calls this at all.
     */
    protected void initCrashReport(Application application, boolean uploadProcess) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        String channel = ChannelUtils.getChannel();
        // A null or empty channel is reported as "self".
        if (TextUtils.isEmpty(channel)) {
            channel = "self";
        }
        strategy.setAppChannel(channel);
        strategy.setUploadProcess(uploadProcess);
        // Both callbacks are synchronized on the callback object, so concurrent crashes build
        // their extras one at a time. Any Exception yields null, and the report then goes out
        // without those extras.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    return EnvironmentInfo.buildHeaders(crashType, errorType, errorMessage, errorStack);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    return EnvironmentInfo.buildBytes(crashType, errorType, errorMessage, errorStack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        CrashReport.initCrashReport(
                application,
                "YOUR_BUGLY_APP_ID",
                false,
                strategy);

        // Log
        LogBridge.setDelegate(new LogReporter());
    }

    private void initNetwork(Application application) {
        // Sets up the shared client: cookies are kept in memory only, the free-data interceptor
        // sees every request, and calls are dispatched on ExecutorHub's executor.
        HttpClientProvider httpClientProvider = HttpClientProvider.getInstance()
                .setCookieJar(new InMemoryCookieJar())
                .addInterceptor(FreeDataNetInterceptor.getInstance())
                .setDispatcher(new Dispatcher(ExecutorHub.getExecutor()));
        if (PropertieUtils.isUat()) {
            UatTrustConfigurator.INSTANCE.enableUATSupport(httpClientProvider, application);
        }
        // The JVM accepts a URL stream handler factory only once; a second call throws an Error,
        // so initNetwork must run once per process.
        URL.setURLStreamHandlerFactory(new OkHttpUrlStreamHandlerFactory());

        // Reads AppInfo and BiliIdManager, so initStats and initBiliId must already have run.
        ClientInfo.setToken(AppInfo.instance.getBuvid());
        ClientInfo.setDeviceId(BiliIdManager.getInstance().getDeviceId());
    }

    @Override
    public void onPostCreate(Application application) {
        NeuronLogger.init(application, new AppInfoProvider());
        ConfigHolder.setDelegate(new ApmConfigSource());
        try {
            // Free data is configured disabled. Any Exception while building or initialising it is
            // logged under the FreeData tag, and startup continues.
            FreeDataConfig.Config config = new FreeDataConfig.Builder()
                    .setEnabled(false)
                    .setUnicomConfig(UnicomEnabledProvider.getInstance())
                    .build();
            FreeDataManager.getInstance().init(config);
        } catch (Exception e) {
            Log.e("FreeData", "e=" + e.fillInStackTrace().toString());
        }
    }

    /**
     * The base releases nothing; MainInitDelegate adds its own trim handling on top of this.
     */
    @Override
    public void onTrimMemory(int level) {
    }
}
