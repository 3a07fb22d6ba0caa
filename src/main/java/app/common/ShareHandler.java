/*
 * Each platform subclass fills in the per-kind methods, and a caller runs share with a listener,
 * which is kept until release. Failures of any kind come back as onError with STEP_FAILED rather
 * than as a thrown exception; these include an unavailable platform and an unknown or null param.
 * The main-thread Handler lets subclasses move SDK calls and callbacks back to the UI thread.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.core.error.ShareException;
import com.bilibili.bbq.share.core.error.UnSupportedException;
import com.bilibili.bbq.share.core.listener.ShareListener;
import com.bilibili.bbq.share.core.param.BaseShareParam;
import com.bilibili.bbq.share.core.param.ShareParamAudio;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamMinProgram;
import com.bilibili.bbq.share.core.param.ShareParamText;
import com.bilibili.bbq.share.core.param.ShareParamVideo;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;

import java.util.Map;

/**
 * One platform's share: share() checks support, then hands the param to the method for its kind.
 * A ShareException from that method is reported to the listener as a failure.
 */
public abstract class ShareHandler {

    /**
     * One static Handler on the main looper, shared by all handlers, serves both postTask and
     * runTask.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final BiliShareConfiguration configuration;
    /**
     * Set by share and cleared by release. While it is null, nothing is told of a start or a
     * failure.
     */
    private ShareListener shareListener;

    public ShareHandler(Activity activity, BiliShareConfiguration configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    public abstract SocializeMedia getMedia();

    protected abstract void shareText(ShareParamText param, Bundle extra) throws ShareException;

    protected abstract void shareImage(ShareParamImage param, Bundle extra) throws ShareException;

    protected abstract void shareWebPage(ShareParamWebPage param, Bundle extra) throws ShareException;

    protected abstract void shareAudio(ShareParamAudio param, Bundle extra) throws ShareException;

    protected abstract void shareVideo(ShareParamVideo param, Bundle extra) throws ShareException;

    /**
     * Platforms without mini programs keep this default, so such a param ends in onError.
     */
    protected void shareMiniProgram(ShareParamMinProgram param, Bundle extra) throws ShareException {
        throw new UnSupportedException("mini program is not supported by " + getMedia());
    }

    /**
     * Called inside share's try, so an exception here is reported as a share failure.
     */
    public void onShareStart() throws Exception {
    }

    public void onShareEnd() throws Exception {
    }

    protected boolean isSupported() {
        return true;
    }

    /**
     * share checks this rather than isSupported, so a subclass can add conditions here.
     */
    public boolean isAvailable() {
        return isSupported();
    }

    public Context getContext() {
        return activity;
    }

    public BiliShareConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The configuration's value of key for this handler's platform; null when none is set.
     */
    protected String getConfigValue(String key) {
        // Either missing layer yields null, which checks such as QQ's isSupported treat as not
        // configured.
        if (configuration == null || configuration.getPlatformConfig() == null) {
            return null;
        }
        Map<String, String> config = configuration.getPlatformConfig().getConfig(getMedia());
        return config == null ? null : config.get(key);
    }

    public ShareListener getShareListener() {
        return shareListener;
    }

    public void share(BaseShareParam param, Bundle extra, ShareListener listener) {
        // Stored before onShareStart, so a failure there still reaches this listener.
        this.shareListener = listener;
        try {
            onShareStart();
            if (!isAvailable()) {
                throw new UnSupportedException(getMedia() + " is not available");
            }
            // A null param matches none of these checks and ends in the unknown param error.
            if (param instanceof ShareParamText) {
                shareText((ShareParamText) param, extra);
            } else if (param instanceof ShareParamImage) {
                shareImage((ShareParamImage) param, extra);
            } else if (param instanceof ShareParamWebPage) {
                shareWebPage((ShareParamWebPage) param, extra);
            } else if (param instanceof ShareParamAudio) {
                shareAudio((ShareParamAudio) param, extra);
            } else if (param instanceof ShareParamVideo) {
                shareVideo((ShareParamVideo) param, extra);
            } else if (param instanceof ShareParamMinProgram) {
                shareMiniProgram((ShareParamMinProgram) param, extra);
            } else {
                throw new UnSupportedException("unknown share param");
            }
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onError(getMedia(), ShareListener.STEP_FAILED, e);
            }
        }
    }

    public void release() {
        try {
            // An error here is swallowed so that the listener is always cleared.
            onShareEnd();
        } catch (Exception ignored) {
        }
        shareListener = null;
    }

    protected void notifyShareStart() {
        if (shareListener != null) {
            shareListener.onStart(getMedia());
        }
    }

    /**
     * Runs the task later on the main thread.
     */
    protected void postTask(Runnable task) {
        MAIN.post(task);
    }

    /**
     * Runs the task now when on the main thread, otherwise posts it there.
     */
    protected void runTask(Runnable task) {
        // On the main thread the task finishes before runTask returns. On any other thread it runs
        // later, as with postTask.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
