/*
 * Routes login entry points through two router actions. QuickLoginRoute shows a waiting dialog and
 * asks PhoneAuthHelper for phone info. In that callback it closes the dialog. With a token it
 * opens QuickLoginDialogActivity; otherwise it opens the regular login activity with quick login
 * turned off. Either way it passes on the caller's request code. LoginEventRoute only puts a
 * QuickLoginPrompt into the shared DialogQueue.
 */
package com.bilibili.bbq.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.DialogQueue;
import app.common.QuickLoginPrompt;

import com.bilibili.bbq.account.sso.PhoneAuthHelper;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;

public class LoginRoutes {

    public static class QuickLoginRoute implements RouteAction<Void> {

        @Override
        public Void act(RouteRequest request) {
            // Both actions delegate to route, which always returns null; the outcome is shown only
            // through UI.
            return route(request);
        }

        public Void route(RouteRequest request) {
            // Both request and request.context must be non-null; otherwise nothing is shown and null is
            // returned.
            if (request == null || request.context == null) {
                return null;
            }
            // The dialog is shown before the fetch starts, so it is visible while waiting; the
            // callback is the only place that dismisses it.
            QuickLoginDialog2 dialog = new QuickLoginDialog2(request.context);
            dialog.show();
            PhoneAuthHelper.fetchPhoneInfo(request.context, (token, opToken, bundle) -> {
                onSsoLoginResult(dialog, request, token, opToken, bundle);
            });
            return null;
        }

        private static void onSsoLoginResult(QuickLoginDialog2 dialog, RouteRequest request, String token,
                                             String opToken, Bundle bundle) {
            try {
                // Exceptions from dismiss are printed and swallowed so the result is still routed
                // afterwards.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays -1 when request.extras is null or holds no "requestCode".
            int requestCode = -1;
            if (request.extras != null) {
                requestCode = request.extras.getInt("requestCode", -1);
            }
            // A null or empty token falls back to the regular login page with disableQuickLogin
            // true. Example: no extras gives requestCode -1 on that route.
            if (!TextUtils.isEmpty(token)) {
                String from = request.extras != null ? request.extras.getString("from") : null;
                QuickLoginDialogActivity.start(request.context, token, opToken, bundle, requestCode, from);
            } else {
                Router.getGlobal().with(request.context)
                        .withBoolean("disableQuickLogin", true)
                        .setRequestCode(requestCode)
                        .open("activity://bbq/login");
            }
        }

    }

    public static class LoginEventRoute implements RouteAction<Void> {

        @Override
        public Void act(RouteRequest request) {
            return route(request);
        }

        public Void route(RouteRequest request) {
            // Only an Activity is accepted; any other request.context is ignored.
            if (request != null && request.context instanceof Activity) {
                DialogQueue.getInstance().enqueue(new QuickLoginPrompt((Activity) request.context));
            }
            return null;
        }

    }

}
