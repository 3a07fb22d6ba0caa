package com.bilibili.bbq.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.DialogQueue;
import app.common.QuickLoginPrompt;

import com.bilibili.bbq.account.sso.PhoneAuthHelper;
import com.bilibili.lib.router.p;

public class LoginRoutes {

    public static class QuickLoginRoute implements com.bilibili.lib.router.a<Void> {

        @Override
        public Void act(com.bilibili.lib.router.n request) {
            return route(request);
        }

        public Void route(com.bilibili.lib.router.n request) {
            // Both request and request.c must be non-null; otherwise nothing is shown and null is
            // returned.
            if (request == null || request.c == null) {
                return null;
            }
            // The dialog is shown before the phone lookup starts so the callback can dismiss it
            // whatever the result.
            QuickLoginDialog2 dialog = new QuickLoginDialog2(request.c);
            dialog.show();
            PhoneAuthHelper.fetchPhoneInfo(request.c, (token, opToken, bundle) -> {
                onSsoLoginResult(dialog, request, token, opToken, bundle);
            });
            return null;
        }

        private static void onSsoLoginResult(QuickLoginDialog2 dialog, com.bilibili.lib.router.n request, String token,
                                             String opToken, Bundle bundle) {
            // A failed dismiss is only printed, so the route below still runs.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays -1 when request.b is null or holds no "requestCode".
            int requestCode = -1;
            if (request.b != null) {
                requestCode = request.b.getInt("requestCode", -1);
            }
            if (!TextUtils.isEmpty(token)) {
                String from = request.b != null ? request.b.getString("from") : null;
                QuickLoginDialogActivity.start(request.c, token, opToken, bundle, requestCode, from);
            } else {
                p.a().a(request.c)
                        .a("disableQuickLogin", true)
                        .a(requestCode)
                        .a("activity://bbq/login");
            }
        }

    }

    public static class LoginEventRoute implements com.bilibili.lib.router.a<Void> {

        @Override
        public Void act(com.bilibili.lib.router.n request) {
            return route(request);
        }

        public Void route(com.bilibili.lib.router.n request) {
            // Only an Activity is accepted; any other request.c is ignored.
            if (request != null && request.c instanceof Activity) {
                DialogQueue.getInstance().enqueue(new QuickLoginPrompt((Activity) request.c));
            }
            return null;
        }

    }

}
