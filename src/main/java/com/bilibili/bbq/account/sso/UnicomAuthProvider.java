/*
 * Signs a user in through the carrier one-click login SDK and turns the outcome into an AuthResult
 * for the caller. startAuth creates the SDK helper on first use from the fragment's or activity's
 * host, asks the SDK to log in, and passes its JSON reply to handleLoginResponse. If the reply has
 * resultCode "0" and a non-empty access_token inside resultData, that token is exchanged with the
 * auth repository for an account token and cookie info. Every other outcome, including parse
 * errors, ends in a failure result.
 */
package com.bilibili.bbq.account.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.bean.AuthInfo;
import app.common.ApiCallback;
import com.unicom.xiaowo.login.UniAuthHelper;

import org.json.JSONObject;

final class UnicomAuthProvider implements AuthStrategy {
    /**
     * Created on first use and kept afterwards, so one provider instance reuses the same SDK
     * helper across calls.
     */
    private UniAuthHelper authHelper;

    @Override
    public void startAuth(final Activity activity, final Fragment fragment, int requestCode,
            Bundle extras, final AuthResult.AuthResultCallback callback) {
        // The fragment's host activity is preferred over the activity argument; if neither gives a
        // context, the helper stays null and the caller gets the generic failure.
        if (authHelper == null) {
            Activity context = fragment != null ? fragment.getActivity(): (activity != null ? activity : null);
            if (context != null) {
                authHelper = UniAuthHelper.getInstance(context);
            }
        }
        if (authHelper != null) {
            authHelper.login("YOUR_UNICOM_APP_ID", "YOUR_UNICOM_APP_SECRET",
                    response -> handleLoginResponse(callback, response));
        } else {
            notifyFailure(callback);
        }
    }

    /**
     * resultData is read as text and parsed again as a second JSON object, which is where
     * access_token lives.
     */
    private void handleLoginResponse(AuthResult.AuthResultCallback callback, String response) {
        try {
            JSONObject jsonRes = new JSONObject(response);
            // A missing resultCode reads as an empty string through optString, so it fails this
            // check just like any non-"0" code.
            if("0".equals(jsonRes.optString("resultCode"))) {
                String resData = jsonRes.optString("resultData");
                JSONObject jsonData = new JSONObject(resData);
                String token = jsonData.optString("access_token");

                if (!TextUtils.isEmpty(token)) {
                    // The carrier token is exchanged with the account backend under the "unicom"
                    // type, with null passed as the third argument.
                    SsoManager.getInstance().getAuthRepository().requestQuickLogin("unicom", token, null, new ApiCallback() {
                        @Override
                        public void onDataSuccess(Object data) {
                            AuthInfo authInfo = (AuthInfo) data;
                            handleAuthInfo(authInfo);
                        }

                        // A response without an access token is sent through onError, so it is
                        // reported the same way as an API or network failure.
                        public void handleAuthInfo(AuthInfo authInfo) {
                            if(null != authInfo && authInfo.accessToken != null) {
                                AuthResult authResult = new AuthResult();
                                // Success uses resultType 1 and the notify helpers use 4; authCode
                                // and errorMessage are set to null explicitly.
                                authResult.resultType = 1;
                                authResult.authCode = null;
                                authResult.token = authInfo.accessToken;
                                authResult.cookieInfo = authInfo.cookieInfo;
                                authResult.errorMessage = null;
                                callback.onAuthResult(authResult);
                            } else {
                                onError(new BiliApiException());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // The server's message is shown when it has one; otherwise the fixed
                            // prompt from notifyFailure is used.
                            String message = t.getMessage();
                            if (!TextUtils.isEmpty(message)) {
                                notifyFailureWithMessage(callback, message);
                            } else {
                                notifyFailure(callback);
                            }
                        }
                    });
                } else {
                    notifyFailure(callback);
                }
            } else {
                notifyFailure(callback);
            }
        } catch (Exception e) {
            // A JSONException from either parse lands here and is reported as the generic failure.
            e.printStackTrace();
            notifyFailure(callback);
        }
    }

    /**
     * Builds the generic failure with a fixed prompt asking the user to choose another sign-in
     * method.
     */
    private void notifyFailure(AuthResult.AuthResultCallback callback) {
        AuthResult authResult = new AuthResult();
        authResult.resultType = 4;
        authResult.errorMessage = "一键登录失败，请使用其它方式登录";
        callback.onAuthResult(authResult);
    }

    private void notifyFailureWithMessage(AuthResult.AuthResultCallback callback, String message) {
        AuthResult authResult = new AuthResult();
        authResult.resultType = 4;
        authResult.errorMessage = message;
        callback.onAuthResult(authResult);
    }

    /**
     * Left empty because the SDK reports back through the lambda passed to login, not through an
     * activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, AuthResult.AuthResultCallback callback) {

    }
}
