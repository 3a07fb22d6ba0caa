/*
 * Hosts a single share in a short-lived activity. onCreate reads the param, configuration and
 * platform name from the launching intent, asks the subclass for a handler and starts the share.
 * The handler's callbacks end in a finish method, which passes the outcome to a listener kept in a
 * static field. onDestroy reports a cancel if no outcome has arrived, then releases the handler.
 */
package com.bilibili.bbq.share.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.common.ShareHandler;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.listener.ShareListener;
import com.bilibili.bbq.share.core.param.BaseShareParam;

/**
 * Runs one share inside its own activity, passes the outcome to the listener the client left
 * here, then finishes with RESULT_OK (success), RESULT_CANCELED (cancel) or RESULT_FIRST_USER
 * (failure).
 */
public abstract class BaseShareActivity extends Activity {

    /**
     * Static, so it is shared by every instance of every subclass and outlives any one activity;
     * takeListener clears it.
     */
    private static ShareListener resultListener;

    protected boolean hasGetResult;
    protected ShareHandler handler;
    protected SocializeMedia platform;

    public static void setResultListener(ShareListener listener) {
        resultListener = listener;
    }

    protected abstract ShareHandler createHandler(SocializeMedia platform, BiliShareConfiguration config);

    protected abstract String getLogTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        BaseShareParam param = intent.getParcelableExtra("share_param");
        BiliShareConfiguration config = intent.getParcelableExtra("share_config");
        String type = intent.getStringExtra("share_type");
        // A missing share_type leaves platform null, which the check below turns into a failure.
        platform = type == null ? null : SocializeMedia.valueOf(type);
        // When the activity is recreated from saved state, no handler is created and no share is
        // started, so handler stays null.
        if (savedInstanceState != null) {
            return;
        }
        handler = platform == null ? null : createHandler(platform, config);
        if (handler == null || param == null) {
            Log.e(getLogTag(), "no handler or params, finish");
            finishWithFailed(null);
            return;
        }
        // onStart is forwarded without taking the listener, so the listener can still receive the
        // final outcome. The handler's error code is dropped, and finishWithFailed always reports
        // STEP_FAILED.
        handler.share(param, intent.getBundleExtra("share_extra"), new ShareListener() {
            @Override
            public void onStart(SocializeMedia media) {
                if (resultListener != null) {
                    resultListener.onStart(media);
                }
            }

            @Override
            public void onSuccess(SocializeMedia media, int code) {
                finishWithSuccess(code);
            }

            @Override
            public void onError(SocializeMedia media, int code, Throwable error) {
                finishWithFailed(error);
            }

            @Override
            public void onCancel(SocializeMedia media) {
                finishWithCancel();
            }
        });
    }

    /**
     * Marks the result as delivered and hands over the listener once; any later call returns null,
     * so the listener hears at most one outcome.
     */
    private ShareListener takeListener() {
        hasGetResult = true;
        ShareListener listener = resultListener;
        resultListener = null;
        return listener;
    }

    protected void finishWithSuccess(int code) {
        ShareListener listener = takeListener();
        if (listener != null) {
            listener.onSuccess(platform, code);
        }
        setResult(RESULT_OK);
        finish();
    }

    protected void finishWithFailed(Throwable error) {
        ShareListener listener = takeListener();
        if (listener != null) {
            listener.onError(platform, ShareListener.STEP_FAILED, error);
        }
        setResult(RESULT_FIRST_USER);
        finish();
    }

    protected void finishWithCancel() {
        ShareListener listener = takeListener();
        if (listener != null) {
            listener.onCancel(platform);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // If the activity goes away before any finish method ran, the listener is told the share
        // was cancelled.
        if (!hasGetResult) {
            ShareListener listener = takeListener();
            if (listener != null) {
                listener.onCancel(platform);
            }
        }
        if (handler != null) {
            handler.release();
        }
        super.onDestroy();
    }
}
