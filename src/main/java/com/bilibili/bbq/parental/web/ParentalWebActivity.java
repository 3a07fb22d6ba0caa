/*
 * Hosts the children-mode web page inside the app's web activity and lets the page call three
 * bridge handlers. One handler returns the account id and the children-mode state as JSON. The
 * other two switch children mode on or off and then refresh the account. On creation, if there is
 * no access token, the login screen is opened with request code 1799, and onActivityResult either
 * loads the page or closes the activity. Static helpers build intents for the page or for its
 * close route and start them from any context.
 */
package com.bilibili.bbq.parental.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import b.BridgeCallback;
import b.BridgeHandler;

import com.bilibili.bbq.account.AccountManager;
import com.bilibili.bbq.account.AccountRefresher;
import com.bilibili.bbq.parental.ParentalControl;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.bean.UserInfoBridgeBean;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

public class ParentalWebActivity extends BBQWebActivity {
    /**
     * One instance serves all three names registered in registerBridgeHandlers and dispatches on
     * handlerName; any other name falls through and does nothing.
     */
    private BridgeHandler bridgeHandler = new BridgeHandler() {
        @Override
        public void handle(String handlerName, String data, BridgeCallback callback) {
            BLog.ifmt("ParentalWebActivity", "handlerName=%s, data=%s, function=%s", handlerName, data, callback);
            if ("auth.getUserInfo".equals(handlerName)) {
                long mid = AccountManager.getInstance().getMid();
                // Level is 1 when children mode is on and 0 otherwise; it is sent to the page
                // together with the account mid.
                int level = ParentalControl.getInstance().isChildrenModeOn() ? 1 : 0;
                String rtn = new UserInfoBridgeBean(mid, level).toJSON();
                BLog.ifmt("ParentalWebActivity", "rtn: %s", rtn);
                // With a null callback the result is only logged and the page gets no reply.
                if (callback != null) {
                    callback.onResult(rtn);
                }
            } else if ("func.childrenOn".equals(handlerName)) {
                // The mode switches send nothing back through the callback; the account refresh
                // after each change is the only follow-up.
                ParentalControl.getInstance().setChildrenMode(true);
                AccountRefresher.getInstance().refresh();
            } else if ("func.childrenOff".equals(handlerName)) {
                ParentalControl.getInstance().setChildrenMode(false);
                AccountRefresher.getInstance().refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is not blocked here; the login result handled in onActivityResult decides
        // whether it loads.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccessToken())) {
            Router.getInstance().with(this).requestCode(1799).open("activity://bbq/login");
        }
    }

    @Override
    protected void registerBridgeHandlers() {
        super.registerBridgeHandlers();
        // These names must match the strings checked in bridgeHandler, or the calls are ignored.
        registerHandler("auth.getUserInfo", bridgeHandler);
        registerHandler("func.childrenOn", bridgeHandler);
        registerHandler("func.childrenOff", bridgeHandler);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ParentalWebActivity.class);
        intent.putExtra("title", "");
        // The page address is fixed; createCloseIntent builds the same address with the #/close
        // fragment added.
        intent.setData(Uri.parse("https://app.example/app/youth?navhide=1"));
        return intent;
    }

    public static Intent createCloseIntent(Context context) {
        Intent intent = new Intent(context, ParentalWebActivity.class);
        intent.putExtra("title", "");
        intent.setData(Uri.parse("https://app.example/app/youth?navhide=1#/close"));
        return intent;
    }


    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        // On Android, starting an activity from a non-Activity context such as an application
        // context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startClose(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = createCloseIntent(context);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1799 is the request code used for login in onCreate. A successful login loads the page,
        // and any other result, including cancel, finishes the activity.
        if (requestCode == 1799) {
            if (resultCode == Activity.RESULT_OK) {
                loadPage();
            } else {
                finish();
            }
        }
    }
}
