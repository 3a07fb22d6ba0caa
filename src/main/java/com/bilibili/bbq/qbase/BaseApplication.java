/*
 * Lets the application run either as itself or as a proxy for a real Application passed in as its
 * base context. attachBaseContext picks the real application, borrows its base context, starts
 * ForegroundTracker, and calls the delegate's onAttach. onCreate later calls onCreate and
 * onPostCreate, and onTrimMemory passes the level on. Activity callbacks that are
 * ForegroundTracker listeners are kept by the tracker; all other callbacks are registered on the
 * real application.
 */
package com.bilibili.bbq.qbase;

import android.app.Application;
import android.content.Context;

import app.common.ForegroundTracker;

/**
 * Application that may run on behalf of a real application passed in as its base context,
 * forwarding lifecycle calls to an {@link AppInitDelegate}.
 */
public abstract class BaseApplication extends Application {
    // uses to proxy
    protected Application mRealApplication;
    private AppInitDelegate mInitDelegate;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (base instanceof Application) {
            mRealApplication = (Application) base;
        } else {
            // An ordinary context means no proxying, so this instance is its own real application.
            mRealApplication = this;
        }

        Context realBaseContext = mRealApplication.getBaseContext();
        // When this instance is its own real application, its base context is still null before
        // super.attachBaseContext, so the passed context is used instead. When proxying, the real
        // application's own base context is shared.
        if (realBaseContext == null) {
            realBaseContext = base;
        }
        super.attachBaseContext(realBaseContext);
        ForegroundTracker.getInstance(mRealApplication);
        // The delegate is requested only after the base context is attached. A null delegate
        // silently skips every forwarded lifecycle call.
        mInitDelegate = getInitDelegate();
        if (mInitDelegate != null) {
            mInitDelegate.onAttach(mRealApplication);
        }
    }

    public void attachRealBaseContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public Context getApplicationContext() {
        // Prefers the base context's application context and falls back to the real application
        // when there is none.
        final Context baseContext = getBaseContext();
        if (baseContext != null) {
            final Context applicationContext = baseContext.getApplicationContext();
            if (applicationContext != null) {
                return applicationContext;
            }
        }
        return mRealApplication;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (mInitDelegate != null) {
            mInitDelegate.onCreate(mRealApplication);
            mInitDelegate.onPostCreate(mRealApplication);
        }
    }

    /**
     * Returns the delegate that receives the application's lifecycle calls; may be null.
     */
    public abstract AppInitDelegate getInitDelegate();

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (callback instanceof ForegroundTracker.LifecycleListener) {
            ForegroundTracker.addListener((ForegroundTracker.LifecycleListener) callback);
        } else {
            // While proxying, callbacks are added to the real application so that they fire for
            // its activities rather than for this wrapper.
            if (this == mRealApplication) {
                super.registerActivityLifecycleCallbacks(callback);
            } else {
                mRealApplication.registerActivityLifecycleCallbacks(callback);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (callback instanceof ForegroundTracker.LifecycleListener) {
            ForegroundTracker.removeListener((ForegroundTracker.LifecycleListener) callback);
        } else {
            if (this == mRealApplication) {
                super.unregisterActivityLifecycleCallbacks(callback);
            } else {
                mRealApplication.unregisterActivityLifecycleCallbacks(callback);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mInitDelegate != null) {
            mInitDelegate.onTrimMemory(level);
        }
    }
}
