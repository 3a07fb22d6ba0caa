/*
 * Connects Tinker's application entry to the app's own BaseApplication subclass, a
 * HotfixApplication created in the constructor. onBaseContextAttached records the static instance,
 * installs MultiDex and then hands the real Application to the inner object. onCreate and
 * onTrimMemory call Tinker's version first and then forward the call. Listener registration goes
 * only to the inner object. getApplicationLike exposes the recorded instance, which
 * HotfixUtils.initManager passes to the hotfix manager. It is therefore null until
 * onBaseContextAttached has run.
 */
package com.bilibili.bbq.hotfix;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.bilibili.bbq.qbase.BaseApplication;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class HotfixApplicationLike extends DefaultApplicationLike {
    private static final String TAG = "HotfixApplicationLike";

    private static final String PROC_NAME_IJK = ":ijkservice";
    private static final String PROC_NAME_STATS = ":stats";
    private final BaseApplication mApplication;
    /**
     * Written only in onBaseContextAttached. Any reader that runs earlier gets null.
     */
    private static HotfixApplicationLike sInstance;

    public HotfixApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        // Created here, but it receives the real Application only in onBaseContextAttached, which
        // the framework calls after construction.
        mApplication = new HotfixApplication();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        sInstance = this;
        // MultiDex is installed before the inner application is attached, so classes from
        // secondary dex files are loadable by the time it starts.
        MultiDex.install(getApplication());
        mApplication.attachRealBaseContext(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication.onCreate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mApplication.onTrimMemory(level);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // Callbacks are registered on the inner application, not on Tinker's base, so
        // unregistering must go through the method below as well.
        mApplication.registerActivityLifecycleCallbacks(callbacks);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        mApplication.unregisterActivityLifecycleCallbacks(callbacks);
    }

    public static ApplicationLike getApplicationLike() {
        return sInstance;
    }
}
