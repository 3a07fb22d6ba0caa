/*
 * Registers JavaScript bridge handlers on the web page host: each register method creates one
 * handler per bridge name and adds it to a BBQWebActivity, or sets a fallback on a BBQWebView. A
 * call from the page enters BridgeHandler.handle, which logs it, runs the subclass's handleRequest
 * and turns any thrown exception into code 500. Handlers that take input parse the JSON payload
 * with fastjson into a bean. Each handler acts through the weakly held activity or an app-wide
 * singleton, then answers through sendResult with a code and optional data. Only three codes reach
 * the page: 0 for success, 501 mostly for a missing or invalid payload, and 500 mostly for a
 * missing or unsuitable activity or a failed action.
 */
package com.bilibili.bbq.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import app.common.AppInfo;
import app.common.ForegroundTracker;
import app.common.JsBridgeHandler;
import app.common.BridgeCallback;
import app.common.WindowUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliConfig;
import com.bilibili.api.ClientInfo;
import com.bilibili.api.SessionIdHolder;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.parental.TeensModeManager;
import com.bilibili.bbq.web.bean.CheckBridgeEnableBean;
import com.bilibili.bbq.web.bean.CopyBean;
import com.bilibili.bbq.web.bean.JSBRtnBean;
import com.bilibili.bbq.web.bean.MissionActiveAnimationBean;
import com.bilibili.bbq.web.bean.ReportSuccessBean;
import com.bilibili.bbq.web.bean.RouteBean;
import com.bilibili.bbq.web.bean.SetShareBean;
import com.bilibili.bbq.web.bean.SetTitleBean;
import com.bilibili.bbq.web.bean.ShareBridgeBean;
import com.bilibili.bbq.web.bean.ToastBean;
import com.bilibili.bbq.web.bean.rtn.AccessTokenBridgeBean;
import com.bilibili.bbq.web.bean.rtn.AllBridgesBridgeBean;
import com.bilibili.bbq.web.bean.rtn.InfinityDisplayBridgeBean;
import com.bilibili.bbq.web.bean.rtn.StatusBridgeBean;
import com.bilibili.bbq.web.bean.rtn.UserInfoBridgeBean;
import com.bilibili.lib.router.Router;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * 向webView对象注册Bridge方法
 */
public class WebBridgeRegistry {
    /**
     * Shared log tag for every handler's debug, info and warning lines. Its text differs from the
     * class name, so search the logs by this string.
     */
    private static final String TAG = "BBQBridgeUtil";
    /**
     * Default方法，通道
     */
    public static void registerDefaultHandler(BBQWebView webView) {
        // A null web view is ignored. Otherwise DefaultHandler becomes the fallback, and it
        // answers each call it receives with code 500 and no data.
        if (webView != null) {
            webView.setDefaultHandler(new DefaultHandler());
        }
    }

    /**
     * Auth方法,授权相关
     */
    public static void registerAuthHandlers(BBQWebActivity activity) {
        // Nothing is registered when the activity is null. GetAccessTokenHandler and
        // GetUserInfoHandler take no activity because they read only process-wide account and
        // config singletons; the other four keep a weak reference to it.
        if (activity != null) {
            activity.registerHandler(new GetNetEnvHandler(activity));
            activity.registerHandler(new GetAccessTokenHandler());
            activity.registerHandler(new GetUserInfoHandler());
            activity.registerHandler(new CheckBridgeEnableHandler(activity));
            activity.registerHandler(new GetAllBridgeHandler(activity));
            activity.registerHandler(new GetBaseInfoHandler(activity));
        }
    }

    /**
     * View，Func方法，浏览器或者浮层相关
     */
    public static void registerViewHandlers(BBQWebActivity activity) {
        // Refresh, title, share, setShare and fixWindow also require the activity to be a
        // BBQWebActivity at call time and reply 500 otherwise. Toast, copy, goBack, closeBrowser
        // and isLongScreen accept any live activity.
        if (activity != null) {
            activity.registerHandler(new IsLongScreenHandler(activity));
            activity.registerHandler(new RefreshHandler(activity));
            activity.registerHandler(new GoBackHandler(activity));
            activity.registerHandler(new CloseBrowserHandler(activity));
            activity.registerHandler(new ToastHandler(activity));
            activity.registerHandler(new SetTitleHandler(activity));
            activity.registerHandler(new SetShareHandler(activity));
            activity.registerHandler(new ShareHandler(activity));
            activity.registerHandler(new CopyHandler(activity));
            activity.registerHandler(new FixWindowHandler(activity));
        }
    }

    /**
     * 跳转方法
     */
    public static void registerRouteHandlers(BBQWebActivity activity) {
        // Every route handler replies as soon as it has dispatched the navigation, without waiting
        // for the opened page. A 0 code therefore means the request was sent on, not that the page
        // was shown.
        if (activity != null) {
            activity.registerHandler(new LoginRouteHandler(activity));
            activity.registerHandler(new EditUserInfoRouteHandler(activity));
            activity.registerHandler(new RecordRouteHandler(activity));
            activity.registerHandler(new RecommendRouteHandler(activity));
            activity.registerHandler(new RouteHandler(activity));
            activity.registerHandler(new OpenRouteHandler(activity));
        }
    }

    /**
     * 青少年相关方法
     */
    public static void registerTeenHandlers(BBQWebActivity activity) {
        // The three teen-mode handlers hold no activity and act on the TeensModeManager singleton,
        // so they keep working after the page's activity is gone.
        if (activity != null) {
            activity.registerHandler(new GetTeenableHandler());
            activity.registerHandler(new ChildrenOnHandler());
            activity.registerHandler(new ChildrenOffHandler());
        }
    }

    /**
     * 其他方法
     */
    public static void registerOtherHandlers(BBQWebActivity activity) {
        if (activity != null) {
            // ReportSuccessHandler only succeeds when the activity implements
            // ReportStatusListener; the other three need any live activity.
            activity.registerHandler(new ReportSuccessHandler(activity));
            activity.registerHandler(new PushStatusHandler(activity));
            activity.registerHandler(new MissionActiveAnimationHandler(activity));
            activity.registerHandler(new SyncCloudEditorHandler(activity));
        }
    }

    /**
     * 云剪辑同步后打开首页
     */
    public static class SyncCloudEditorHandler extends BridgeHandler {

        /**
         * Bridge name func.cloud-editor.sync; the payload is ignored.
         */
        public SyncCloudEditorHandler(Activity activity) {
            super(activity, "func.cloud-editor.sync");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Starts at 0 and only the missing-activity branch changes it. The reply is therefore
            // 0 whenever the Router call returns; if it throws, handle catches the exception and
            // sends 500.
            int errCode = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Opens the home page through the global Router with selectedPage 0, selectedIndex
                // 4 and the post-release animation flag. CLEAR_TOP closes the activities above an
                // existing home instance in the task, and NO_ANIMATION suppresses the transition.
                Router.getGlobal().with(activity)
                        .withInt("selectedPage", 0)
                        .withInt("selectedIndex", 4)
                        .withBoolean("hasNewPostReleaseAnimation", true)
                        .withBoolean("isFromJSB", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .resolve("action://openPage/home");
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, null);
        }
    }

    /**
     * 任务激活动画
     */
    public static class MissionActiveAnimationHandler extends BridgeHandler {

        public MissionActiveAnimationHandler(Activity activity) {
            super(activity, "func.missionActive.animation");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Stays null unless a non-empty payload parses. An empty payload and a parse failure
            // both leave it null, and both end in code 501.
            MissionActiveAnimationBean bean = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, MissionActiveAnimationBean.class);
                } catch (Exception e) {
                    // Parse errors are logged and not rethrown, so the request still gets a reply
                    // further down.
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                }
            }
            if (bean != null) {
                // 1 only marks "not yet succeeded". Any nonzero value is reported as 500 below, so
                // the page never sees 1.
                int errCode = 1;
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    // bean.index is forwarded as fragmentsIndex without a range check. For
                    // example, payload {"index":3} opens the collect-fragments animation with
                    // fragmentsIndex 3.
                    Router.getGlobal().with(activity)
                            .withInt("fragmentsIndex", bean.index)
                            .withBoolean("isFromJSB", true)
                            .resolve("action://showAnimation/collectFragments/");
                    errCode = 0;
                }
                if (errCode != 0) {
                    sendResult(function, 500, null);
                } else {
                    sendResult(function, 0, null);
                }
            } else {
                sendResult(function, 501, null);
            }
        }
    }

    /**
     * 获取推送开启状态
     */
    public static class PushStatusHandler extends BridgeHandler {

        public PushStatusHandler(Activity activity) {
            super(activity, "func.push.status");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            int errCode = 0;
            // status defaults to 0. When the activity is gone, the reply carries code 500 together
            // with a bean whose status is 0, not null data.
            int status = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // 1 means notifications are enabled for the app, 0 means they are not.
                status = NotificationManagerCompat.from(activity).areNotificationsEnabled() ? 1 : 0;
            } else {
                errCode = 500;
            }
            StatusBridgeBean bean = new StatusBridgeBean(status);
            sendResult(function, errCode, bean);
        }
    }

    /**
     * 上报结果
     */
    public static class ReportSuccessHandler extends BridgeHandler {

        public ReportSuccessHandler(Activity activity) {
            super(activity, "func.report.success");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            ReportSuccessBean bean = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, ReportSuccessBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                }
            }
            if (bean != null) {
                int errCode = 1;
                // The activity must implement ReportStatusListener; a plain Activity or a cleared
                // reference both give 500. Only status 1 counts as reported: {"status":1} passes
                // true, while 0 or 2 pass false.
                if (activityRef != null && activityRef.get() instanceof ReportStatusListener) {
                    ((ReportStatusListener) activityRef.get()).onReportStatus(bean.status == 1);
                    errCode = 0;
                }
                if (errCode != 0) {
                    sendResult(function, 500, null);
                } else {
                    sendResult(function, 0, null);
                }
            } else {
                sendResult(function, 501, null);
            }
        }
    }

    /**
     * 关闭童心模式
     */
    public static class ChildrenOffHandler extends BridgeHandler {
        public ChildrenOffHandler() {
            super("func.childrenOff");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Turns teen mode off before refreshing the profile, so the refresh runs with the new
            // mode already set. Neither call's outcome is checked, so the reply is 0 unless one of
            // them throws, which handle turns into 500.
            TeensModeManager.getInstance().setTeensEnabled(false);
            ProfileManager.getInstance().refreshProfile();
            sendResult(function, 0, null);
        }
    }

    /**
     * 开启童心模式
     */
    public static class ChildrenOnHandler extends BridgeHandler {
        public ChildrenOnHandler() {
            super("func.childrenOn");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Same order as the off handler: the flag is set first and the profile refresh
            // follows. The reply is always 0 unless a call throws.
            TeensModeManager.getInstance().setTeensEnabled(true);
            ProfileManager.getInstance().refreshProfile();
            sendResult(function, 0, null);
        }
    }

    /**
     * 是否开启童心模式
     */
    public static class GetTeenableHandler extends BridgeHandler {
        public GetTeenableHandler() {
            super("auth.getTeenable");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // 1 when teen mode is on, 0 when off. No activity is needed, so the code is always 0.
            int enable = TeensModeManager.getInstance().isTeensEnabled() ? 1 : 0;
            StatusBridgeBean bean = new StatusBridgeBean(enable);
            sendResult(function, 0, bean);
        }
    }

    /**
     * 通过ACTION_VIEW打开一个页面
     */
    public static class OpenRouteHandler extends BridgeHandler {
        public OpenRouteHandler(Activity activity) {
            super(activity, "func.open");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // A missing payload, a parse failure and a payload without a route string all lead to
            // 501.
            RouteBean bean = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, RouteBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                }
            }
            if (bean != null && !TextUtils.isEmpty(bean.route)) {
                int errCode = 1;
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    // The route string becomes the data URI of an ACTION_VIEW intent. Any scheme
                    // that some installed app handles can be opened this way, not only this app's
                    // own pages.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.route));
                    // resolveActivity returns null when no installed activity matches. Replying
                    // 500 then avoids the ActivityNotFoundException that startActivity would
                    // throw.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                        errCode = 0;
                    } else {
                        errCode = 500;
                    }
                } else {
                    errCode = 500;
                }
                if (errCode != 0) {
                    sendResult(function, 500, null);
                } else {
                    sendResult(function, 0, null);
                }
            } else {
                sendResult(function, 501, null);
            }
        }
    }

    /**
     * 通过ACTION_VIEW打开一个页面
     */
    public static class RouteHandler extends BridgeHandler {
        public RouteHandler(Activity activity) {
            super(activity, "func.route");
        }

        /**
         * Same flow as OpenRouteHandler under the name func.route. It parses a RouteBean and
         * requires a non-empty route, then opens it with ACTION_VIEW if something can handle it.
         * Bad input gives 501; no activity or no matching handler gives 500.
         */
        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            RouteBean bean = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, RouteBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                }
            }
            if (bean != null && !TextUtils.isEmpty(bean.route)) {
                int errCode = 1;
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.route));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                        errCode = 0;
                    } else {
                        errCode = 500;
                    }
                } else {
                    errCode = 500;
                }
                if (errCode != 0) {
                    sendResult(function, 500, null);
                } else {
                    sendResult(function, 0, null);
                }
            } else {
                sendResult(function, 501, null);
            }
        }
    }

    /**
     * 打开推荐页
     */
    public static class RecommendRouteHandler extends BridgeHandler {

        public RecommendRouteHandler(Activity activity) {
            super(activity, "route.recommend");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // The reply is 0 once the Router call returns; whether home actually showed is not
            // checked.
            int errCode = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Same home target and flags as the cloud-editor sync, but with selectedIndex 0,
                // firstTabSelectedIndex 1 and no post-release animation extra.
                Router.getGlobal().with(activity)
                        .withInt("selectedPage", 0)
                        .withInt("selectedIndex", 0)
                        .withInt("firstTabSelectedIndex", 1)
                        .withBoolean("isFromJSB", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .resolve("action://openPage/home");
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, null);
        }
    }

    /**
     * 打开拍摄页
     */
    public static class RecordRouteHandler extends BridgeHandler {
        public RecordRouteHandler(Activity activity) {
            super(activity, "route.record");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            int errCode = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Sets the isFromJSB extra, as every Router call in this file except the login one
                // does. No payload is read.
                Router.getGlobal().with(activity)
                        .withBoolean("isFromJSB", true)
                        .open("action://openPage/capture/");
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, null);
        }
    }

    /**
     * 打开编辑资料页面
     */
    public static class EditUserInfoRouteHandler extends BridgeHandler {
        public EditUserInfoRouteHandler(Activity activity) {
            super(activity, "route.editUserInfo");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            int errCode = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Uses open without flags, unlike the home routes, which use resolve with
                // CLEAR_TOP. The reply is 0 once open returns.
                Router.getGlobal().with(activity)
                        .withBoolean("isFromJSB", true)
                        .open("action://openPage/profileEdit/");
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, null);
        }
    }

    /**
     * 打开登录页
     */
    public static class LoginRouteHandler extends BridgeHandler {
        public LoginRouteHandler(Activity activity) {
            super(activity, "route.login");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            int errCode = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                // Request code 1809 is attached to the navigation. The bridge reply is sent right
                // away with 0 and does not carry the login outcome.
                Router.getGlobal().with(activity)
                        .setRequestCode(1809)
                        .open("activity://bbq/login");
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, null);
        }
    }

    public interface ReportStatusListener {
        /**
         * Called by ReportSuccessHandler with true only when the page sent status 1, and false for
         * any other status.
         */
        void onReportStatus(boolean isReport);
    }

    /**
     * 设置web页面AdjustResize
     */
    public static class FixWindowHandler extends BridgeHandler {

        public FixWindowHandler(Activity activity) {
            super(activity, "func.fixWindow");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Reuses StatusBridgeBean as the request payload and reads only its status field.
            StatusBridgeBean bean = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, StatusBridgeBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                }
            }
            if (bean != null) {
                int errCode = 1;
                if (activityRef != null && activityRef.get() instanceof BBQWebActivity) {
                    Activity activity = activityRef.get();
                    ((BBQWebActivity) activity).setKeyboardResizeEnabled(bean.status == 1);
                    errCode = 0;
                }
                if (errCode != 0) {
                    sendResult(function, 500, null);
                } else {
                    sendResult(function, 0, null);
                }
            } else {
                sendResult(function, 501, null);
            }
        }
    }

    /**
     * 复制文本消息
     */
    public static class CopyHandler extends BridgeHandler {
        public CopyHandler(Activity activity) {
            super(activity, "func.copy");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            CopyBean bean = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, CopyBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                }
            }
            if (bean != null) {
                int errCode = 1;
                if (activityRef != null && activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    // copyToClipboard swallows its own exceptions, so the reply is 0 even when the
                    // clipboard write failed. bean.text is passed exactly as parsed, with no empty
                    // check.
                    copyToClipboard(activity, bean.text);
                    errCode = 0;
                }
                if (errCode != 0) {
                    sendResult(function, 500, null);
                } else {
                    sendResult(function, 0, null);
                }
            } else {
                sendResult(function, 501, null);
            }
        }

        /**
         * Writes plain text with a null label and shows the confirmation toast only after
         * setPrimaryClip returns. SecurityException is dropped without a log, and
         * IllegalStateException or any other exception is logged as a warning. None of them reach
         * the caller.
         */
        private void copyToClipboard(Context context, String text) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, text);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(context, R.string.bbq_share_sdk_share_copy, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                // do nothing
            } catch (IllegalStateException e) {
                BLog.wfmt(TAG, "Cannot set primary clip! %s", e.fillInStackTrace());
            } catch (Exception e) {
                BLog.wfmt(TAG, "%s", e.fillInStackTrace());
            }
        }
    }

    /**
     * 调起分享
     */
    public static class ShareHandler extends BridgeHandler {
        public ShareHandler(Activity activity) {
            super(activity, "func.share");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            ShareBridgeBean bean = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, ShareBridgeBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                }
            }
            // Only the url field is validated; the other share fields go to BBQWebActivity.share
            // unchanged.
            if (bean != null && !TextUtils.isEmpty(bean.url)) {
                int errCode = 1;
                // A live activity that is not a BBQWebActivity is treated like a missing one and
                // gives 500.
                if (activityRef != null && activityRef.get() instanceof BBQWebActivity) {
                    Activity activity = activityRef.get();
                    ((BBQWebActivity) activity).share(bean);
                    errCode = 0;
                }
                if (errCode != 0) {
                    sendResult(function, 500, null);
                } else {
                    sendResult(function, 0, null);
                }
            } else {
                sendResult(function, 501, null);
            }
        }
    }

    /**
     * 配置webView分享按钮
     */
    public static class SetShareHandler extends BridgeHandler {
        public SetShareHandler(Activity activity) {
            super(activity, "func.setShare");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            SetShareBean bean = null;
            // Starts at 500, not 501. An empty payload leaves bean null and ends as 500, while a
            // parse failure sets 501.
            int errcode = 500;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, SetShareBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                    errcode = 501;
                }
            }
            // A cleared reference makes get return null, which fails the instanceof check below
            // and keeps 500.
            if (bean != null && activityRef != null) {
                Activity activity = activityRef.get();
                if (activity instanceof BBQWebActivity) {
                    // showBtn 0 hides the button; showBtn 1 shows it with bean.config, but only
                    // when config.url is non-empty. Any other value matches neither branch, so the
                    // reply stays 500. For example, {"showBtn":1} without config.url gives 501.
                    if (bean.showBtn == 0) {
                        ((BBQWebActivity) activity).setShareButton(false, null);
                        errcode = 0;
                    }
                    if (bean.showBtn == 1) {
                        if (bean.config != null && !TextUtils.isEmpty(bean.config.url)) {
                            ((BBQWebActivity) activity).setShareButton(true, bean.config);
                            errcode = 0;
                        } else {
                            errcode = 501;
                        }
                    }
                }
            }
            sendResult(function, errcode, null);
        }
    }

    /**
     * 配置标题
     */
    public static class SetTitleHandler extends BridgeHandler {
        public SetTitleHandler(Activity activity) {
            super(activity, "view.setTitle");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            SetTitleBean bean = null;
            // An empty or unparsable payload stays at 501. A parsed bean moves the code to 1 and
            // then to 0 or 500, so 1 is never sent.
            int errCode = 501;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, SetTitleBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                    errCode = 501;
                }
            }
            if (bean != null) {
                errCode = 1;
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity instanceof BBQWebActivity) {
                        ((BBQWebActivity) activity).setTitleText(bean.title);
                        errCode = 0;
                    } else {
                        errCode = 500;
                    }
                } else {
                    errCode = 500;
                }
            }
            // Both branches send the same value, because errCode is already 0 on success.
            if (errCode != 0) {
                sendResult(function, errCode, null);
            } else {
                sendResult(function, 0, null);
            }
        }
    }

    /**
     * 弹toast
     */
    public static class ToastHandler extends BridgeHandler {
        public ToastHandler(Activity activity) {
            super(activity, "view.toast");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            ToastBean bean = null;
            // A missing payload, a parse error or an empty msg all give 501. The message is shown
            // only when a live activity exists; otherwise the reply is 500.
            int errCode = 501;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, ToastBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                    errCode = 501;
                }
            }
            if (bean != null && !TextUtils.isEmpty(bean.msg)) {
                errCode = 1;
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        // Uses the activity as the toast context, with LENGTH_SHORT. The reply
                        // follows right after show() queues the toast.
                        Toast.makeText(activity, bean.msg, Toast.LENGTH_SHORT).show();
                        errCode = 0;
                    } else {
                        errCode = 500;
                    }
                } else {
                    errCode = 500;
                }
            }
            if (errCode != 0) {
                sendResult(function, errCode, null);
            } else {
                sendResult(function, 0, null);
            }
        }
    }


    /**
     * 关闭webView
     */
    public static class CloseBrowserHandler extends BridgeHandler {
        public CloseBrowserHandler(Activity activity) {
            super(activity, "view.closeBrowser");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // finish() is called before the reply is sent, so the callback goes out while the
            // activity is already finishing.
            int errCode = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                activity.finish();
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, null);
        }
    }

    /**
     * 返回按钮
     */
    public static class GoBackHandler extends BridgeHandler {
        public GoBackHandler(Activity activity) {
            super(activity, "view.goBack");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Delegates to the activity's own back handling, so any onBackPressed override in the
            // host activity applies.
            int errCode = 0;
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                activity.onBackPressed();
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, null);
        }
    }

    /**
     * 刷新webView
     */
    public static class RefreshHandler extends BridgeHandler {
        public RefreshHandler(Activity activity) {
            super(activity, "view.refresh");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // 1 only marks "not yet succeeded". A non-BBQWebActivity or a cleared reference
            // becomes 500.
            int errCode = 1;
            if (activityRef != null && activityRef.get() instanceof BBQWebActivity) {
                Activity activity = activityRef.get();
                ((BBQWebActivity) activity).reloadWeb();
                errCode = 0;
            }
            if (errCode != 0) {
                sendResult(function, 500, null);
            } else {
                sendResult(function, 0, null);
            }
        }
    }

    /**
     * 是否长屏
     */
    public static class IsLongScreenHandler extends BridgeHandler {
        public IsLongScreenHandler(Activity activity) {
            super(activity, "view.isLongScreen");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Starts at 500 and becomes 0 only after a live activity's window has been checked.
            // The bean is sent only on success; failures carry null data.
            int errCode = 500;
            InfinityDisplayBridgeBean bean = null;
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    boolean isLongScreen = WindowUtils.isLongScreen(activity.getWindow());
                    bean = new InfinityDisplayBridgeBean(isLongScreen);
                    errCode = 0;
                }
            }

            if (errCode == 0) {
                sendResult(function, 0, bean);
            } else {
                sendResult(function, errCode, null);
            }
        }
    }

    /**
     * 获取一些基础信息
     */
    public static class GetBaseInfoHandler extends BridgeHandler {

        public GetBaseInfoHandler(Activity activity) {
            super(activity, "auth.getBaseInfo");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // The BBQWebActivity check gates the reply, although the two builders below read only
            // global singletons and the application context.
            int errCode = 500;
            Map<String, Map<String, String>> bean = null;
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity instanceof BBQWebActivity) {
                    errCode = 0;
                    Map<String, String> headerParams = buildHeaderParams();
                    Map<String, String> bodyParams = buildBodyParams();

                    // The reply data is a two-level map, for example
                    // {"header":{"Buvid":...},"body":{"platform":"android",...}}, which sendResult
                    // serialises.
                    bean = new HashMap<>();
                    bean.put("header", headerParams);
                    bean.put("body", bodyParams);
                }
            }
            if (errCode != 0) {
                sendResult(function, errCode, null);
            } else {
                sendResult(function, 0, bean);
            }
        }

        /**
         * Each header is added only when its source is non-empty, so without a session id the
         * Sessionid key is simply absent. Buvid comes from ClientInfo.getToken and Buvid3 from
         * ClientInfo.getDeviceId.
         */
        private Map<String, String> buildHeaderParams() {
            Map<String, String> headers = new HashMap<>();
            String buvid = ClientInfo.getToken();
            if (!TextUtils.isEmpty(buvid)) {
                headers.put("Buvid", buvid);
            }
            String buvid3 = ClientInfo.getDeviceId();
            if (!TextUtils.isEmpty(buvid3)) {
                headers.put("Buvid3", buvid3);
            }
            String sessionId = SessionIdHolder.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                headers.put("Sessionid", sessionId);
            }
            return headers;
        }

        private Map<String, String> buildBodyParams() {
            Map<String, String> bodyParams = new HashMap<>();
            // access_key is the only body field guarded by an empty check. The config values below
            // are put as returned, so a null from any getter would be stored as a null value.
            String token = AccountService.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                bodyParams.put("access_key", token);
            }
            bodyParams.put("platform", "android");
            // device and mobi_brand both carry Build.BRAND; mobi_model carries Build.MODEL.
            bodyParams.put("device", Build.BRAND);
            bodyParams.put("mobi_app", BiliConfig.getMobiApp());
            bodyParams.put("appkey", BiliConfig.getAppKey());
            bodyParams.put("build", String.valueOf(BiliConfig.getBuild()));
            bodyParams.put("version", BiliConfig.getVersion());
            bodyParams.put("channel", BiliConfig.getChannel());
            bodyParams.put("mobi_model", Build.MODEL);
            bodyParams.put("mobi_brand", Build.BRAND);

            // resolution and network are computed from the application context on every call, not
            // cached.
            bodyParams.put("resolution", getResolution());
            bodyParams.put("network", getNetworkType());
            return bodyParams;
        }

        /**
         * Pixel width and height from the application context's display metrics, joined with an
         * uppercase X. For example, 1080 by 2340 gives "1080X2340".
         */
        private String getResolution() {

            DisplayMetrics displaymetrics = ForegroundTracker.getAppContext().getResources().getDisplayMetrics();
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            return screenWidth + "X" + screenHeight;
        }

        /**
         * Gives "wifi" or "4g" for a connected Wi-Fi or mobile network, and "none" when there is
         * no active network or it is unavailable or disconnected. Any other connected type, or a
         * lookup that throws, gives "other". Every mobile connection maps to "4g", whatever its
         * generation.
         */
        private String getNetworkType() {
            try {
                ConnectivityManager manager = (ConnectivityManager) ForegroundTracker.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
                    //NetworkInfo对象不为空 && 网络可用
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "wifi";
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return "4g";
                    }
                } else {
                    return "none";
                }
            } catch (Exception e) {
                // The exception is printed and control falls through to "other", so the bridge
                // call itself does not fail.
                e.printStackTrace();
            }
            return "other";
        }
    }

    /**
     * 获取页面所有的bridge方法
     */
    public static class GetAllBridgeHandler extends BridgeHandler {

        public GetAllBridgeHandler(Activity activity) {
            super(activity, "auth.getAllBridge");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // The name list comes from BBQWebActivity.getHandlerNames, so it reflects the register
            // calls that have run on that activity.
            Activity activity = null;
            int errCode = 500;
            AllBridgesBridgeBean bean = null;
            if (activityRef != null) {
                activity = activityRef.get();
                if (activity instanceof BBQWebActivity) {
                    errCode = 0;
                    bean = new AllBridgesBridgeBean(((BBQWebActivity) activity).getHandlerNames());
                }
            }
            if (errCode != 0) {
                sendResult(function, errCode, null);
            } else {
                sendResult(function, 0, bean);
            }
        }
    }

    /**
     * 查询某一个bridge方法是否可用
     */
    public static class CheckBridgeEnableHandler extends BridgeHandler {

        public CheckBridgeEnableHandler(Activity activity) {
            super(activity, "auth.checkBridgeEnable");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            CheckBridgeEnableBean bean = null;
            int errCode = 501;
            if (!TextUtils.isEmpty(data)) {
                try {
                    bean = JSON.parseObject(data, CheckBridgeEnableBean.class);
                } catch (Exception e) {
                    BLog.wfmt(TAG, "parseObject.e=%s", e.fillInStackTrace());
                    errCode = 501;
                }
            }
            // status stays 0 on every failure path, and a StatusBridgeBean goes out with each
            // reply. A 500 or 501 therefore still carries status 0.
            int status = 0;
            if (bean != null && !TextUtils.isEmpty(bean.bridge)) {
                errCode = 1;
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity instanceof BBQWebActivity) {
                        // hasHandler is asked with the raw bridge name. For example,
                        // {"bridge":"func.copy"} gets status 1 only if that name is registered on
                        // this activity.
                        status = ((BBQWebActivity) activity).hasHandler(bean.bridge) ? 1 : 0;
                        errCode = 0;
                    } else {
                        errCode = 500;
                    }
                } else {
                    errCode = 500;
                }
            }
            StatusBridgeBean bridgeBean = new StatusBridgeBean(status);
            sendResult(function, errCode, bridgeBean);
        }
    }

    /**
     * 获取用户基础信息（uid，昵称，头像，app版本号等）
     */
    public static class GetUserInfoHandler extends BridgeHandler {

        public GetUserInfoHandler() {
            super("auth.getUserInfo");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // Values are read from the account and profile singletons as they are, with no login
            // check, and the code is always 0. eyes is filled from AppInfo's OS version and
            // marketId from BiliConfig's version, in that constructor order.
            long uid = AccountService.getInstance().getUserId();
            String name = ProfileManager.getInstance().getUserName();
            String face = ProfileManager.getInstance().getFace();
            String eyes = AppInfo.instance.getOsVersion();
            String marketId = BiliConfig.getVersion();
            UserInfoBridgeBean bean = new UserInfoBridgeBean(uid, name, face, eyes, marketId);
            sendResult(function, 0, bean);
        }
    }

    /**
     * 获取用户鉴权token
     */
    public static class GetAccessTokenHandler extends BridgeHandler {

        public GetAccessTokenHandler() {
            super("auth.getAccessToken");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // The token is returned as read, even when empty. The code is 0 either way, so the
            // page has to check the token itself.
            String token = AccountService.getInstance().getAccessToken();
            AccessTokenBridgeBean bean = new AccessTokenBridgeBean(token);
            sendResult(function, 0, bean);
        }
    }

    /**
     * 获取网络环境GetNetEnvHandler
     */
    public static class GetNetEnvHandler extends BridgeHandler {

        public GetNetEnvHandler(Activity activity) {
            super(activity, "auth.getNetEnv");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            // On success, status is 1 for Wi-Fi and 0 otherwise. With a missing activity, the data
            // is null and the code is 500.
            int errCode = 0;
            StatusBridgeBean bridgeBean = null;
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    int status = isWifiConnected(activity) ? 1 : 0;
                    bridgeBean = new StatusBridgeBean(status);
                } else {
                    errCode = 500;
                }
            } else {
                errCode = 500;
            }
            sendResult(function, errCode, bridgeBean);
        }

        /**
         * Checks only the type of the active network, not isAvailable or isConnected as
         * getNetworkType in GetBaseInfoHandler does. A null context, a null service, no active
         * network or any exception all yield false.
         */
        public static boolean isWifiConnected(Context context) {
            boolean isWifi = false;
            try {
                if (context != null) {
                    ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (systemService != null) {
                        NetworkInfo networkInfo = systemService.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            isWifi = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isWifi;
        }
    }

    /**
     * 默认的handler，返回失败
     */
    public static class DefaultHandler extends BridgeHandler {

        public DefaultHandler() {
            // Empty bridge name; in this file the handler is only installed through
            // registerDefaultHandler.
            super("");
        }

        @Override
        public void handleRequest(String url, String data, BridgeCallback function) {
            BLog.wfmt(TAG, "default handler");
            // Every call that reaches the fallback fails with 500 and no data, whatever the
            // payload.
            sendResult(function, 500, null);
        }
    }

    /**
     * 封装BridgeHandler
     */
    public static abstract class BridgeHandler implements JsBridgeHandler {
        /**
         * Held weakly so a handler kept by the bridge does not keep a finished activity alive.
         * Subclasses must check both the reference and get() for null. It is null for handlers
         * built without an activity.
         */
        protected WeakReference<Activity> activityRef;
        /**
         * Public and final, set once in the constructor.
         */
        public final String bridgeName;

        /**
         * For handlers that need no activity; activityRef stays null.
         */
        public BridgeHandler(String bridgeName) {
            this(null, bridgeName);
        }

        public BridgeHandler(Activity activity, String bridgeName) {
            if (activity != null) {
                activityRef = new WeakReference<>(activity);
            } else {
                activityRef = null;
            }
            this.bridgeName = bridgeName;
        }

        @Override
        public void handle(String handlerName, String data, BridgeCallback function) {
            // Logs the name, the raw payload and the callback at debug level before dispatching,
            // so payload contents appear in debug logs.
            BLog.dfmt(TAG, "handlerName=%s, data=%s, function=%s", handlerName, data, function);
            try {
                // The handler name is passed as handleRequest's first argument, which the
                // subclasses call url.
                handleRequest(handlerName, data, function);
            } catch (Exception e) {
                // Any exception thrown by a handler becomes code 500 here, so the page still gets
                // an answer.
                BLog.wfmt(TAG, "e=%s", e.fillInStackTrace());
                sendResult(function, 500, null);
            }
        }

        public abstract void handleRequest(String handlerName, String data, BridgeCallback function);

        protected void sendResult(BridgeCallback function, int code, Object data) {
            // With no callback, nothing is built, sent or logged.
            if (function != null) {
                // Code and data are wrapped in JSBRtnBean, turned into a JSON string and handed to
                // onResult. Only the code is logged, not the data.
                JSBRtnBean rtn = new JSBRtnBean<>(code, data);
                String rtnStr = rtn.toJSON();
                BLog.ifmt(TAG, "rtn code=%d", code);
                function.onResult(rtnStr);
            }
        }
    }
}
