/*
 * Starts the main process. It runs the shared startup, then crash reporting with process upload
 * on, then initMainProcess. That method brings up the player server, start-time tracking, the
 * account token mirror, the router with its modules, config helpers, ads, analytics, the image
 * loader, activity tracking, feedback, services and switches, in that order. onTrimMemory re-runs
 * ImageLoader setup for every trim level except TRIM_MEMORY_UI_HIDDEN.
 */
package com.bilibili.bbq.init;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;

import app.common.AppInitializer;
import app.common.AppStartDetector;
import app.common.EnvironmentManager;
import app.common.ForegroundTracker;
import app.common.LikeLayoutUtil;
import app.common.PlayerServerStarter;
import app.common.ServiceInitializer;
import app.common.Statistics;

import com.bilibili.api.StringStore;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.core.switcher.SwitcherRegistry;
import com.bilibili.bbq.environ.helper.ImageQualityHelper;
import com.bilibili.bbq.splash.AdvertisementManager;
import com.bilibili.bbq.utils.misc.ChannelUtils;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.bbq.utils.misc.GuideConfigHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.LoaderConfig;
import com.bilibili.lib.router.ModuleAggregation;
import com.bilibili.lib.router.ModuleBaseui;
import com.bilibili.lib.router.ModuleComment;
import com.bilibili.lib.router.ModuleEditorv2;
import com.bilibili.lib.router.ModuleJPlayer;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.ModuleShareWrapper;
import com.bilibili.lib.router.ModuleSpace;
import com.bilibili.lib.router.ModuleWeb;
import com.bilibili.lib.router.Router;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MainInitDelegate extends BaseInitDelegate {

    @Override
    public void onAttach(Application application) {
        super.onAttach(application);
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);

        // True here only; the IJK and stats delegates pass false.
        boolean uploadProcess = true;

        initCrashReport(application, uploadProcess);

        initMainProcess(application);

    }

    @Override
    public void onPostCreate(Application application) {
        super.onPostCreate(application);
    }

    private void initMainProcess(Application application) {

        PlayerServerStarter.startPlayerServer(application);
        AppStartDetector.getInstance().markRecordStart();

        AccountService.getInstance().refreshToken();
        // Keeps StringStore in step with the account: after every account change, the current
        // access token is copied in again.
        AccountService.getInstance().addAccountChangedListener(new AccountService.AccountChangedListener() {
            @Override
            public void onAccountChanged(boolean isLogin) {
                StringStore.setValue(AccountService.getInstance().getAccessToken());
            }
        });
        // Also copied once now, so StringStore holds a token before any account change occurs.
        StringStore.setValue(AccountService.getInstance().getAccessToken());
        ProfileManager.getInstance().init(application.getApplicationContext());

        AppInitializer.init(application);

        // The global router is initialised before its module classes are installed.
        Router.getGlobal().init(application);

        Router.getGlobal().installModuleClasses(
                ModuleMain.class,
                ModuleShareWrapper.class,
                ModuleComment.class,
                ModuleSpace.class,
                ModuleWeb.class,
                ModuleJPlayer.class,
                ModuleBaseui.class,
                ModuleAggregation.class,
                ModuleEditorv2.class
        );

        // Called only to create these singletons now; the returned instances are not kept.
        GlobalConfigHelper.getInstance();
        GuideConfigHelper.getInstance();

        AdvertisementManager.getInstance().init(application);
        // The ad manager gets the application in init before it is asked to request an ad.
        AdvertisementManager.getInstance().requestAd();

        //友盟统计
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(application.getApplicationContext(), "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(), 1, null);

        Statistics.getInstance().init(application);

        LoaderConfig loaderConfig = new LoaderConfig.Builder().setEnabledSupplier(new ImageQualityHelper.ImageQualitySupplier()).build();
        ImageLoader.getInstance().initWithConfig(application, loaderConfig);

        // The listener added below goes to ForegroundTracker, whose activity callbacks are
        // registered with the application here.
        application.registerActivityLifecycleCallbacks(ForegroundTracker.getInstance(application).createCallbacks());

        // 增加友盟的页面流量统计
        ForegroundTracker.addListener(new ForegroundTracker.SimpleLifecycleListener() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                // Umeng page statistics pair onResume with onPause for each activity.
                MobclickAgent.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onLastActivityDestroyed() {
                super.onLastActivityDestroyed();
                // When the last activity is destroyed, environment state and like-layout state are
                // reset.
                EnvironmentManager.release();
                LikeLayoutUtil.resetLikeLayout();
            }
        });

        // 阿里百川信息设置
        FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");

        ServiceInitializer.init(application);

        SwitcherRegistry.INSTANCE.init(application);
        // reload runs after init on the same registry.
        SwitcherRegistry.INSTANCE.reload();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_UI_HIDDEN (20) skips this. TRIM_MEMORY_RUNNING_LOW (10), for example,
        // re-runs ImageLoader.init, and any Exception from it is printed and ignored.
        if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            try {
                ImageLoader.getInstance().init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
