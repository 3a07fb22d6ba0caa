/*
 * JavaScript bridge for the free-data web page that reads and toggles the Unicom free-data order,
 * shows dialogs, shares, opens schemes and closes the page. Each entry parses a JSON args string,
 * gets a WebProxy.ProxyContext from caller and stops when it is null, then answers through
 * callback ids with sendToJs or WebProxy.jsonCallback. UI work is posted with runOnMainThread or
 * caller.runOnUi. Login is a handshake: checkLoginThen creates loginTask, requireLogin either
 * completes it or opens the login page with request code 17, and onActivityResult completes it,
 * after which onLoginResult runs on the UI thread. Results for codes 259 to 261 with RESULT_OK
 * reload the web view.
 */
package com.bilibili.bbq.freedata;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.common.FreeDataStorage;
import app.common.ToastUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.freedata.unicom.UnicomActivateActivity;
import com.bilibili.bbq.web.bili.DefaultCallbackJsbModule;
import com.bilibili.bbq.web.bili.JsbModule;
import com.bilibili.bbq.web.bili.WebProxy;
import com.bilibili.fd_service.unicom.UnicomFreeDataUtils;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;
import com.bilibili.nativelibrary.LibBili;
import com.bilibili.nativelibrary.SignedQuery;

import java.util.HashMap;
import java.util.TreeMap;

import tv.danmaku.android.log.BLog;

public class FreeDataJsBridge extends DefaultCallbackJsbModule {
    @JavascriptInterface
    public void getUnicomInfo(String args) {
        BLog.ifmt("JavaScriptMethodUnicom", "getUnicomInfo -> args = %s", args);
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (proxyContext == null) {
            return;
        }

        try {
            JSONObject param = JSON.parseObject(args);
            String callbackId = param.getString("callbackId");
            // Order info is itself a JSON string; if it does not parse, the exception lands in the
            // catch below and the page gets a toast instead of a callback.
            JSONObject result = JSON.parseObject(UnicomFreeDataUtils.getOrderInfo(proxyContext.getActivity()));
            String userid = result.getString("userid");
            String type = result.getString("type");
            // Valid only with a non-empty userid and a type of "1" to "4". For example, userid "u"
            // with type "5" gets code "-1", and userid, status and type are stripped. The code is
            // stored as a string, not a number.
            if (TextUtils.isEmpty(userid) || !(isTypeFour(type) || isTypeOneToThree(type))) {
                result.put("code", String.valueOf(-1));
                result.remove("userid");
                result.remove("status");
                result.remove("type");
            } else {
                result.put("code", String.valueOf(0));
                // Only type "4" orders carry the partner and service ids from FreeDataStorage.
                if (isTypeFour(type)) {
                    String spid = FreeDataStorage.getPartnerId();
                    String cpid = FreeDataStorage.getServiceId();
                    result.put("spid", spid);
                    result.put("cpid", cpid);
                }


            }

            // 用户已登录时，附带access_key及签名
            String token = AccountService.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                // TreeMap keeps the parameters sorted by key before they are signed.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("access_key", token);
                params.put("appkey", BiliConfig.getSignature());
                // Timestamp in seconds, for example 12345678 ms becomes "12345".
                params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
                SignedQuery signedQuery = LibBili.signQuery(params);
                // access_key, appkey and ts are copied into the reply next to the signature, so
                // the page receives everything the signature covers.
                result.putAll(params);
                result.put("sign", signedQuery.sign);
            }

            // 日志中不输出凭证
            JSONObject logResult = new JSONObject(new HashMap<>(result));
            logResult.remove("access_key");
            logResult.remove("sign");
            BLog.ifmt("JavaScriptMethodUnicom", " getUnicomInfo : %s", logResult);
            // Without a callbackId the order info is only logged and nothing reaches the page.
            if (!TextUtils.isEmpty(callbackId)) {
                WebProxy.jsonCallback(proxyContext.getWebView(), callbackId, result);
            }
        } catch (Exception e) {
            // Any failure, such as args that are not JSON or unparseable order info, is logged and
            // shown as a toast that echoes the raw args.
            BLog.efmt("JavaScriptMethodUnicom", " getUnicomInfo : %s", e.getMessage());
            ToastUtils.showToast(proxyContext.getActivity(), "Invalid args: biliapp.getUnicomInfo(" + args + ")");
        }
    }

    private boolean isTypeFour(String type) {
        // TextUtils.equals tolerates null, so a missing type matches neither type check.
        return TextUtils.equals(type, "4");
    }

    private boolean isTypeOneToThree(String type) {
        return TextUtils.equals(type, "2")
                || TextUtils.equals(type, "3")
                || TextUtils.equals(type, "1");
    }

    @SuppressWarnings("ConstantConditions")
    @JavascriptInterface
    public void switchUnicomService(String args) {
        BLog.ifmt("JavaScriptMethodUnicom", "switchUnicomService -> args = %s", args);
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (proxyContext == null) {
            return;
        }

        try {
            JSONObject param = JSON.parseObject(args);
            String callbackId = param.getString("callbackId");
            // getBoolean returns a Boolean, so a missing "status" fails on unboxing and ends in
            // the catch below.
            boolean status = param.getBoolean("status");
            // The boolean returned here alone decides between code 0 and code -1.
            boolean result = UnicomFreeDataUtils.setUnicomEnabled(proxyContext.getActivity(), status);
            if (!TextUtils.isEmpty(callbackId)) {
                JSONObject resultJson = new JSONObject();
                if (result) {
                    resultJson.put("code", 0);
                } else {
                    resultJson.put("code", -1);
                    resultJson.put("message", "操作失败");
                    // The failure toast appears only when the page supplied a callbackId, because
                    // it sits inside that branch.
                    ToastUtils.showToast(proxyContext.getActivity(), R.string.unicom_service_status_switch_failed);
                }

                WebProxy.jsonCallback(proxyContext.getWebView(), callbackId, resultJson);
            }
        } catch (Exception e) {
            BLog.efmt("JavaScriptMethodUnicom", " switchUnicomService : %s", e.getMessage());
            ToastUtils.showToast(proxyContext.getActivity(), "Invalid args: biliapp.switchUnicomService(" + args + ")");
        }
    }

    @JavascriptInterface
    public JSONObject alert(String args) {
        BLog.ifmt("JavaScriptMethodUnicom", "alert -> args = %s", args);
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (proxyContext == null) {
            return null;
        }

        try {
            JSONObject param = JSON.parseObject(args);
            String type = param.getString("type");
            if (!TextUtils.isEmpty(type) && type.equals("confirm")) {
                String title = param.getString("title");
                String body = param.getString("message");
                BaseAlertDialog.Builder dialogBuilder = new BaseAlertDialog.Builder(caller.createContext().getActivity())
                        .setTitle(title)
                        .setMessage(body);

                String confirmButton = param.getString("confirmButton");
                String cancelButton = param.getString("cancelButton");
                String neutralButton = param.getString("neutralButton");

                // One listener serves every button; onDialogClick tells them apart by the which
                // value.
                DialogInterface.OnClickListener listener = (dialog, which) -> onDialogClick(param, dialog, which);
                // A button is added only when its label is non-empty, so a confirm dialog may show
                // from zero to three buttons.
                if (!TextUtils.isEmpty(confirmButton)) {
                    dialogBuilder.setPositiveButton(confirmButton, listener);
                }

                if (!TextUtils.isEmpty(cancelButton)) {
                    dialogBuilder.setNegativeButton(cancelButton, listener);
                }

                if (!TextUtils.isEmpty(neutralButton)) {
                    dialogBuilder.setNeutralButton(neutralButton, listener);
                }

                // Dialogs must be shown on the main thread, so creation is posted there after the
                // builder is filled in.
                runOnMainThread(dialogBuilder::createAndShow);
            } else {
                String title = param.getString("title");
                String body = param.getString("message");
                String confirmButton = param.getString("confirmButton");
                BaseAlertDialog.Builder dialogBuilder = new BaseAlertDialog.Builder(caller.createContext().getActivity())
                        .setTitle(title)
                        .setMessage(body);

                String confirmCallback = getStringParam(param, "onConfirmCallbackId");

                // Without onConfirmCallbackId the button gets no listener, so pressing it sends
                // nothing to the page.
                DialogInterface.OnClickListener listener = null;
                if (!TextUtils.isEmpty(confirmCallback)) {
                    listener = (dialog, which) -> onDialogCallback(confirmCallback, dialog, which);
                }

                dialogBuilder.setPositiveButton(confirmButton, listener);
                runOnMainThread(dialogBuilder::createAndShow);
            }
        } catch (Exception e) {
            BLog.efmt("JavaScriptMethodUnicom", " alert : %s", e.getMessage());
            ToastUtils.showToast(proxyContext.getActivity(), "Invalid args: biliapp.alert(" + args + ")");
        }

        // Always returns null; results reach the page only through callbacks.
        return null;
    }

    /**
     * Maps the pressed button to its callback key, for example BUTTON_NEGATIVE to
     * onCancelCallbackId. Any other value leaves callbackId null, so nothing is sent.
     */
    private void onDialogClick(JSONObject param, DialogInterface dialog, int which) {
        String callbackId = null;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                callbackId = getStringParam(param, "onConfirmCallbackId");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                callbackId = getStringParam(param, "onCancelCallbackId");
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                callbackId = getStringParam(param, "onNeutralCallbackId");
                break;
            default:
                break;
        }

        // The page may be gone by the time the user taps, so the context is checked before
        // replying.
        WebProxy.ProxyContext ctx = caller.createContext();
        if (ctx == null) {
            return;
        }

        if (!TextUtils.isEmpty(callbackId)) {
            sendToJs(callbackId);
        }
    }

    /**
     * Sends the confirm callback of a plain alert, with no payload, if the page is still attached.
     */
    private void onDialogCallback(String callbackId, DialogInterface dialog, int which) {
        WebProxy.ProxyContext ctx = caller.createContext();
        if (ctx == null) {
            return;
        }
        sendToJs(callbackId);
    }

    @JavascriptInterface
    public JSONObject closeBrowser(String args) {
        BLog.ifmt("JavaScriptMethodUnicom", "closeBrowser -> args = %s", args);
        // Closing is posted to the main thread; closeWebPage checks the context only when it runs.
        runOnMainThread(this::closeWebPage);
        return null;
    }

    private void closeWebPage() {
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (proxyContext == null) {
            return;
        }

        proxyContext.getHandler().close();
    }

    /**
     * Passes the page's share request to the handler and, when onShareCallbackId is given, routes
     * the share outcome back to that callback.
     */
    @JavascriptInterface
    public JSONObject setShareContent(String args) {
        BLog.ifmt("JavaScriptMethodUnicom", "setShareContent -> args = %s", args);
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (proxyContext == null) {
            return null;
        }

        try {
            JSONObject param = JSON.parseObject(args);
            // Every share from this bridge is tagged with content type "comm" before it is
            // forwarded.
            param.put("share_inner_content_type", "comm");
            String callbackId = getStringParam(param, "onShareCallbackId");
            if (!TextUtils.isEmpty(callbackId)) {
                // The callback route is registered before the share is posted, so a result that
                // arrives while the share runs still reaches onShareResult.
                Router.getGlobal().openWithCallback("action://webproxy/share-callback/",
                        request -> onShareResult(callbackId, request));
            }
            // The modified param is serialized again, so the handler receives the added content
            // type.
            runOnMainThread(() -> shareContent(param.toJSONString()));
        } catch (Exception e) {
            BLog.efmt("JavaScriptMethodUnicom", " setShareContent : %s", e.fillInStackTrace());
            ToastUtils.showToast(proxyContext.getActivity(), "Invalid args: biliapp.setShareContent(" + args + ")");
        }

        return null;
    }

    /**
     * Forwards the share outcome from the "result" extra as JSON. A parse failure is only logged
     * and the page gets no reply.
     */
    private Object onShareResult(String callbackId, RouteRequest request) {
        try {
            sendToJs(callbackId, JSON.parseObject(request.extras.getString("result")));
        } catch (Exception e) {
            BLog.wfmt("JavaScriptMethodUnicom", "Can not parse share callback.", e);
        }
        return null;
    }

    private void shareContent(String args) {
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (proxyContext == null) {
            return;
        }

        proxyContext.getHandler().share(args);
    }

    /**
     * Opens a URL for the page and reports code 0 or -1 to its callback. bilibili and qing schemes
     * always report 0, http and https report 0 only for allowed hosts, and any other scheme
     * reports -1.
     */
    @JavascriptInterface
    public JSONObject openScheme(String args) {
        BLog.ifmt("JavaScriptMethodUnicom", "openScheme -> args = %s", args);
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (proxyContext == null) {
            return null;
        }

        try {
            JSONObject param = JSONObject.parseObject(args);
            String url = param.getString("url");
            Uri uri = Uri.parse(url);
            // Starts as -1 so that a scheme matched by neither branch, or a null one, reports
            // failure.
            int code = -1;
            String scheme = uri.getScheme();
            if ("bilibili".equals(scheme) || "qing".equals(scheme)) {
                // Checks run in order: the login shortcut, then the exact update URL, then the
                // Unicom activate prefix, and anything left goes to the URI resolver.
                if ("loginWithGoBackUrl".equals(uri.getHost())) {
                    checkLoginThen(this, uri.getQueryParameter("gobackurl"), null);
                } else if (!handleUpdateScheme(proxyContext.getActivity(), url)) {
                    if (!interceptUnicomActivate(uri)) {
                        openUri(proxyContext.getActivity(), uri);
                    } else {
                        // Once the activate screen is launched, the web page steps back.
                        proxyContext.getHandler().goBack();
                    }
                }

                // 总是返回成功的.
                code = 0;
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                // Only hosts that WebProxy allows are opened; others get code -1 and an "invalid
                // url" message.
                if (WebProxy.isHostAllowed(Uri.parse(url))) {
                    openUri(proxyContext.getActivity(), uri);
                    code = 0;
                } else {
                    code = -1;
                }
            }

            String callbackId = getCallbackId(param);
            if (!TextUtils.isEmpty(callbackId)) {
                JSONObject ret = new JSONObject();
                ret.put("code", code);
                if (code != 0) {
                    ret.put("message", "invalid url: " + url);
                }
                // The reply is posted to the UI thread, and invokeCallback checks again that the
                // page is still attached.
                caller.runOnUi(() -> invokeCallback(callbackId, ret));
            }
        } catch (Exception e) {
            // A missing or malformed url, or args that are not JSON, end here with a toast that
            // echoes the raw args.
            BLog.efmt("JavaScriptMethodUnicom", " openScheme : %s", e.fillInStackTrace());
            ToastUtils.showToast(proxyContext.getActivity(), "Invalid args: biliapp.openScheme(" + args + ")");
        }

        return null;
    }

    private void invokeCallback(String callbackId, JSONObject result) {
        WebProxy.ProxyContext ctx = caller.createContext();
        if (ctx == null) {
            return;
        }
        sendToJs(callbackId, result);
    }

    // 最终服务于openScheme
    private TaskCompletionSource<Boolean> loginTask;

    protected void checkLoginThen(JsbModule.BaseJsbModule caller, String gobackUrl, String callbackId) {
        // A still-pending earlier request is cancelled before being replaced, so later login
        // results complete only the newest task.
        if (loginTask != null && !loginTask.getTask().isCompleted()) {
            loginTask.trySetCancelled();
        }
        loginTask = new TaskCompletionSource<>();
        // The task is created before requireLogin is posted, so requireLogin and onActivityResult
        // always find it set.
        caller.getCaller().runOnUi(() -> requireLogin(caller));
        // The continuation runs on the UI thread once the task is completed by requireLogin or
        // onActivityResult.
        loginTask.getTask().continueWith(task -> onLoginResult(gobackUrl, caller, callbackId, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Completes loginTask at once when the account route reports state 1; otherwise opens the
     * login page with request code 17 for onActivityResult to match.
     */
    private void requireLogin(JsbModule.BaseJsbModule caller) {
        WebProxy.ProxyContext ctx = caller.getCaller().createContext();
        if (ctx == null) {
            return;
        }
        String userInfoJson = (String) Router.getGlobal().resolveObject("action://main/account/get-user-info/");

        // 已登录则直接完成，否则打开登录页
        if (!TextUtils.isEmpty(userInfoJson)) {
            try {
                JSONObject result = JSON.parseObject(userInfoJson);
                // getInteger returns an Integer, so a missing state throws on unboxing, is
                // ignored, and falls through to the login page.
                if (result != null && result.getInteger("state") == 1) {
                    loginTask.trySetResult(true);
                    return;
                }
            } catch (Exception ignore) {

            }
        }

        Router.getGlobal()
                .with(ctx.getActivity())
                .setRequestCode(17)
                .open("activity://main/login/");
    }

    /**
     * true opens gobackUrl when one is given and replies state 1; false replies state 0.
     * openScheme passes a null callbackId, so from there only gobackUrl is opened.
     */
    private static Void onLoginResult(String gobackUrl, JsbModule.BaseJsbModule caller, String callbackId, Task<Boolean> task) throws Exception {
        if ((boolean) task.getResult()) {
            if (!TextUtils.isEmpty(gobackUrl)) {
                WebProxy.ProxyContext ctx = caller.getCaller().createContext();
                if (ctx == null) {
                    return null;
                }
                ctx.getHandler().openUri(Uri.parse(gobackUrl), true);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                JSONObject object = new JSONObject();
                object.put("state", 1);
                caller.sendToJs(callbackId, object);
            }
        } else {
            if (!TextUtils.isEmpty(callbackId)) {
                JSONObject object = new JSONObject();
                object.put("state", 0);
                caller.sendToJs(callbackId, object);
            }
        }
        return null;
    }

    /**
     * Matches only the exact update URL, opens the get-location action, and reports the URL as
     * handled so openScheme stops there.
     */
    public static boolean handleUpdateScheme(Activity activity, String url) {
        if (!"bilibili://version/update".equals(url)) {
            return false;
        }
        Router.getGlobal()
                .with(activity)
                .open("action://main/get-location/");
        return true;
    }

    /**
     * A prefix match, so activate URLs with a query string are intercepted too. Request code 259
     * makes onActivityResult reload the page when it returns RESULT_OK.
     */
    protected boolean interceptUnicomActivate(Uri uri) {
        WebProxy.ProxyContext proxyContext = caller.createContext();
        if (uri != null && proxyContext != null && uri.toString().startsWith("qing://unicom/activate")) {
            BLog.ifmt("JavaScriptMethodUnicom", "onInterceptOpenScheme...%s", "qing://unicom/activate");
            Intent onlineBuy = UnicomActivateActivity.createIntent(proxyContext.getActivity());
            proxyContext.getActivity().startActivityForResult(onlineBuy, 259);
            return true;
        }

        return false;
    }

    public static void openUri(Context context, Uri uri) {
        openUriResolver(context, uri, true);
    }

    /**
     * Hands the URI to the router's resolver action as a string, with bili_only 1 or 0; openUri
     * always passes 1.
     */
    public static void openUriResolver(Context context, Uri uri, boolean biliOnly) {
        Bundle result = new Bundle();
        result.putString("uri", uri.toString());
        result.putInt("bili_only", biliOnly ? 1 : 0);
        Router.getGlobal().with(context)
                .withExtras(result)
                .open("action://main/uri-resolver/");
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass gets the first chance to consume the result.
        if (super.onActivityResult(requestCode, resultCode, data)) return true;
        // Code 17 is consumed whatever the result: RESULT_OK completes the login task with true,
        // and anything else, such as a cancel, with false. With no loginTask the code falls
        // through.
        if (requestCode == 17 && loginTask != null) {
            loginTask.trySetResult(resultCode == Activity.RESULT_OK);
            return true;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Codes 259, 260 and 261 reload the page only on RESULT_OK; other codes or results are
            // reported as unhandled.
            if (requestCode == 259
                    || requestCode == 260
                    || requestCode == 261) {
                refreshPage();
                return true;
            }
        }

        return false;
    }

    private void refreshPage() {
        // Checked before posting and again inside the runnable, because the page may be detached
        // by the time the runnable runs.
        if (caller.createContext() == null) {
            return;
        }
        caller.runOnUi(new Runnable() {
            @Override
            public void run() {
                WebProxy.ProxyContext ctx = caller.createContext();
                if (ctx == null) {
                    return;
                }
                ctx.getWebView().reload();
            }
        });
    }
}
