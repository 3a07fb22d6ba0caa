/*
 * Runs one-click login through the AuthnHelper SDK. startAuth gets an operator token from
 * loginAuth, and handleLoginResponse swaps that token for an account session with
 * AuthRepository.requestQuickLogin under carrier "mobile". It never reports PENDING, so SsoManager
 * never parks it and its onActivityResult stays empty. Every result arrives through the callback,
 * either from the SDK reply or from the network request.
 */
package com.bilibili.bbq.account.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.bean.AuthInfo;
import app.common.ApiCallback;
import com.cmic.sso.sdk.auth.AuthnHelper;

import org.json.JSONObject;

final class CmccStrategy implements AuthStrategy {
    private static final String APP_ID_CMCC  = "YOUR_CMCC_APP_ID";
    private static final String APP_KEY_CMCC = "YOUR_CMCC_APP_KEY";

    /**
     * Created on the first startAuth and reused by later calls on the same instance. SsoManager
     * makes a new strategy for each login, so the helper lives for one attempt.
     */
    private AuthnHelper authnHelper;

    @Override
    public void startAuth(Activity activity,
                          Fragment fragment,
                          int requestCode,
                          Bundle extras,
                          final AuthResult.AuthResultCallback callback) {

        if (authnHelper == null) {
            Context context = null;
            // The fragment's activity is null when the fragment is detached. In that case no
            // helper is made and the attempt fails below.
            if (fragment != null) {
                context = fragment.getActivity();
            } else if (activity != null) {
                context = activity;
            }

            if (context != null) {
                authnHelper = AuthnHelper.getInstance(context);
            }
        }

        if (authnHelper != null) {
            // The lambda runs when the SDK answers, so the result can come after startAuth has
            // returned.
            authnHelper.loginAuth(APP_ID_CMCC, APP_KEY_CMCC, object -> {
                handleLoginResponse(callback, object);
            });
        } else {
            notifyFailure(callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int requestResultCode, Intent data,
                                 AuthResult.AuthResultCallback callback) {
        // do nothing
    }

    private void handleLoginResponse(final AuthResult.AuthResultCallback callback, JSONObject response) {
        try {
            // Only that resultCode together with a non-empty token goes on to quick login.
            // getString throws when a key is missing, and the catch turns that into the generic
            // failure.
            if (response != null && "103000".equals(response.getString("resultCode"))) {
                String token = response.getString("token");
                if (!TextUtils.isEmpty(token)) {
                    SsoManager.getInstance().getAuthRepository().requestQuickLogin("mobile", token,
                            null, new ApiCallback() {
                                @Override
                                public void onDataSuccess(Object authInfo) {
                                    handleAuthInfo((AuthInfo) authInfo);
                                }

                                public void handleAuthInfo(AuthInfo authInfo) {
                                    if (authInfo == null || authInfo.accessToken == null) {
                                        onError(new BiliApiException());
                                        return;
                                    }

                                    AuthResult result = new AuthResult();
                                    result.resultType = AuthResult.RESULT_LOGIN;
                                    result.authCode = null;
                                    result.token = authInfo.accessToken;
                                    result.cookieInfo = authInfo.cookieInfo;
                                    result.errorMessage = null;
                                    callback.onAuthResult(result);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // A non-empty message from the error is shown as is; otherwise
                                    // the generic one-click failure text is used.
                                    String errMsg = t.getMessage();
                                    if (!TextUtils.isEmpty(errMsg)) {
                                        notifyFailureWithMessage(callback, errMsg);
                                    } else {
                                        notifyFailure(callback);
                                    }
                                }
                            });

                    // Returning here leaves the report to the network callback, so the callback is
                    // called once and not also by the failure below.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for a null response, any other resultCode, an empty token, or an exception while
        // reading the response.
        notifyFailure(callback);
    }

    private void notifyFailure(AuthResult.AuthResultCallback callback) {
        AuthResult result = new AuthResult();
        result.resultType = AuthResult.RESULT_FAILED;
        result.errorMessage = "一键登录失败，请使用其它方式登录";
        callback.onAuthResult(result);
    }

    private void notifyFailureWithMessage(AuthResult.AuthResultCallback callback, String errMsg) {
        AuthResult result = new AuthResult();
        result.resultType = AuthResult.RESULT_FAILED;
        result.errorMessage = errMsg;
        callback.onAuthResult(result);
    }
}
