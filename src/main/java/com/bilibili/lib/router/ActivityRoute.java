/*
 * A Route that starts an Activity class. The with* setters set the target uri, intent flags,
 * extras, fragment and request code, and each returns this for chaining. execute() builds an
 * explicit Intent for activityClass and starts it from the fragment, for a result from an Activity
 * context, or with a plain start from any other context. ActivityRoute.of yields
 * ActivityFallbackRoute, which launches nothing and instead passes the uri and extras to the
 * callback.
 */
package com.bilibili.lib.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * <p>
 * Implementation of Android Activity routing.
 * </p>
 * Jump to specific activity easily, if you must use startActivityForResult()
 * to start a activity, just convert {@link Context} to a {@link Fragment}.
 */
public class ActivityRoute extends Route {

    protected final Class<? extends Activity> activityClass;
    protected Fragment fragment;
    protected int flags;
    protected Bundle options = null;
    protected int requestCode = -1;
    protected Uri targetUri;
    protected int enterAnim = -1;
    protected int exitAnim = -1;

    @CheckResult
    public ActivityRoute withUri(@NonNull Uri uri) {
        this.targetUri = uri;
        return this;
    }

    @CheckResult
    public ActivityRoute withFlags(int flags) {
        // Flags accumulate by bitwise OR, so repeated calls add flags and never clear earlier
        // ones; for example, 0x10 and then 0x20 gives 0x30.
        this.flags = flags | this.flags;
        return this;
    }

    @CheckResult
    @Override
    public ActivityRoute addExtras(@NonNull Bundle extras) {
        super.addExtras(extras);
        return this;
    }

    @CheckResult
    public ActivityRoute withFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    @CheckResult
    public ActivityRoute withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ActivityRoute(@NonNull Uri actualUri, @NonNull Class<? extends Activity> activityClass) {
        super(actualUri);
        this.activityClass = activityClass;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <T> T execute() {
        // A missing context is taken from the fragment's host Activity. With neither a context nor
        // a fragment, or with a fragment whose getActivity() returns null, execution throws
        // NullPointerException.
        if (context == null) {
            if (fragment != null) {
                context = fragment.getActivity();
            } else {
                throw new NullPointerException("Cannot open activity without context and fragment.");
            }

            if (context == null) {
                throw new NullPointerException("Context is null.");
            }
        }
        Intent intent = new Intent(context, activityClass);
        // set intent's data to the target uri, if one was given.
        if (targetUri != null) {
            intent.setData(targetUri);
        }
        intent.addFlags(flags);
        intent.putExtras(extras);

        // A set fragment takes precedence over the context, so any result is delivered to the
        // fragment.
        if (fragment != null) {
            if (enterAnim != -1 || exitAnim != -1) {
                fragment.getActivity().overridePendingTransition(enterAnim, exitAnim);
            }
            fragment.startActivityForResult(intent, requestCode, options);
        } else {
            if (context instanceof Activity) {
                if (enterAnim != -1 || exitAnim != -1) {
                    ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
                }
                // The overload that takes an options Bundle is only called on versions after Jelly
                // Bean; older versions start without the options. With the default requestCode of
                // -1, Android delivers no result.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    ((Activity) context).startActivityForResult(intent, requestCode, options);
                } else {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            } else {
                // A non-Activity context cannot start for a result, so requestCode and options are
                // not used here.
                context.startActivity(intent);
            }
        }
        // Launching has no value to hand back, so the result is always null.
        return null;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public <T> T getTarget() {
        // The target is the Activity class itself, not an instance of it.
        return (T) activityClass;
    }

    static ActivityRoute of(Uri uri) {
        return new ActivityFallbackRoute(uri);
    }

    // Route used when no activity is mapped; it is handed to the callback, if one is set.
    static class ActivityFallbackRoute extends ActivityRoute {

        public ActivityFallbackRoute(Uri actualUri) {
            // activityClass is null here; the overridden start() below does not use it.
            super(actualUri, null);
        }

        @Override
        public void start() {
            if (callback != null) {
                callback.handle(context, getActualUri(), extras);
            } else {
                RouterLog.warn("Unsupported activity route for uri " + getActualUri());
            }
        }
    }
}
