/*
 * Web activity fixed to the youth-mode agreement page: handleUriFromIntent always loads YOUTH_URL,
 * or YOUTH_CLOSE_URL when the "isClosePage" extra is true, with an empty title so the page's own
 * title fills the bar. Without an access token it opens the login route with request code 1799,
 * then reloads on success and finishes otherwise. For addresses that WebProxy accepts, it adds an
 * auth.getUserInfo bridge handler, and every finish reports RESULT_OK. Two RouteAction classes
 * start the open page or the close page from a route request.
 */
package com.bilibili.bbq.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.BridgeCallback;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.parental.TeensModeManager;
import com.bilibili.bbq.web.bean.UserInfoBridgeBean;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;

public class ParentalWebActivity extends BBQWebActivity {
    //青少年打开使用协议
    public static final String YOUTH_URL =  ApiHosts.API_BASE_URL + "/app/youth/?navhide=1";

    //青少年关闭使用协议
    public static final String YOUTH_CLOSE_URL = ApiHosts.API_BASE_URL + "/app/youth/?navhide=1#/close";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after the base setup has started loading the page; the login screen reports back
        // through request code 1799.
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getGlobal().with(this)
                    .setRequestCode(1799)
                    .open("activity://bbq/login");
        }
    }

    @Override
    protected void onBridgesRegistered() {
        // Only reached for addresses WebProxy.isAllowedUri accepts, since registerBridges is the
        // only caller.
        super.onBridgesRegistered();
        // On the youth page auth.getUserInfo replies with the signed-in account id and a level of 1
        // while teens mode is on, 0 otherwise (func.childrenOn/Off come from the registry). No
        // reply is sent when the page passes no callback.
        registerHandler(new WebBridgeRegistry.BridgeHandler("auth.getUserInfo") {
            @Override
            public void handleRequest(String handlerName, String data, BridgeCallback callback) {
                // Both values are read on each request, so a change to teens mode shows up without
                // a reload.
                long mid = AccountService.getInstance().getUserId();
                int level = TeensModeManager.getInstance().isTeensEnabled() ? 1 : 0;
                if (callback != null) {
                    callback.onResult(new UserInfoBridgeBean(mid, level).toJSON());
                }
            }
        });
    }

    @Override
    protected void handleUriFromIntent() {
        // The base call may set the data from a "url" extra, but it is always replaced here by one
        // of the two youth addresses.
        super.handleUriFromIntent();
        Intent intent = getIntent();
        if (intent != null){
            boolean isClosePage = intent.getBooleanExtra("isClosePage",false);
            String uri = isClosePage ? YOUTH_CLOSE_URL : YOUTH_URL;
            // An empty title extra lets onReceivedTitle put the page's own title in the action
            // bar.
            intent.putExtra("title", "");
            intent.setData(Uri.parse(uri));
        }
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ParentalWebActivity.class);
        intent.putExtra("title", "");
        intent.setData(Uri.parse(YOUTH_URL));
        return intent;
    }

    private static Intent createCloseIntent(Context context) {
        Intent intent = new Intent(context, ParentalWebActivity.class);
        intent.putExtra("title", "");
        intent.setData(Uri.parse(YOUTH_CLOSE_URL));
        return intent;
    }

    private static void start(Context context) {
        if (context == null) return;
        Intent intent = createIntent(context);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startClose(Context context) {
        if (context == null) return;
        Intent intent = createCloseIntent(context);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base runs first; unless webHelper consumes request code 1799, it passes that code to
        // the framework, and then this branch decides.
        super.onActivityResult(requestCode, resultCode, data);
        // 登录页返回
        if(requestCode == 1799) {
            // A successful login reloads the page; any other result, including cancel, closes the
            // activity.
            if (resultCode == RESULT_OK){
                reloadWeb();
            }else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Every finish, including those the base triggers on missing data or errors, reports
        // RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    public static class CloseRouteHandler implements RouteAction {

        @Override
        public Object act(RouteRequest request) {
            // handle always returns null, so the route gets no result object.
            return handle(request);
        }

        public Void handle(RouteRequest request) {
            // extras is only checked, never read; a null request, extras or context returns
            // without starting anything.
            if (request == null || request.extras == null || request.context == null) {
                return null;
            }
            startClose(request.context);
            return null;
        }
    }

    public static class YouthRouteHandler implements RouteAction {

        @Override
        public Object act(RouteRequest request) {
            return handle(request);
        }

        public Void handle(RouteRequest request) {
            // Same checks as CloseRouteHandler, but this one starts the open page instead of the
            // close page.
            if (request == null || request.extras == null || request.context == null) {
                return null;
            }
            start(request.context);
            return null;
        }
    }
}
