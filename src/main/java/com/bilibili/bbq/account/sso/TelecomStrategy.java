/*
 * Completes telecom one-click login from values gathered earlier. startAuth expects extras holding
 * the accessCode and gwAuth that PhoneAuthHelper's telecom pre-login put in its Bundle, and sends
 * them to AuthRepository.requestQuickLogin under carrier "telecom". Missing values fail at once;
 * otherwise the result comes from the network callback. It never reports PENDING, so SsoManager
 * never routes onActivityResult here.
 */
package com.bilibili.bbq.account.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.bean.AuthInfo;
import app.common.ApiCallback;

public class TelecomStrategy implements AuthStrategy {

    @Override
    public void startAuth(Activity activity,
                          Fragment fragment,
                          int requestCode,
                          @Nullable Bundle extras,
                          final AuthResult.AuthResultCallback callback) {

        // Without extras there is nothing to log in with, so failure is reported synchronously,
        // before any request is made.
        if (extras == null) {
            notifyFailure(callback);
            return;
        }

        String accessCode = extras.getString("accessCode");
        String gwAuth = extras.getString("gwAuth");

        if (TextUtils.isEmpty(accessCode) || TextUtils.isEmpty(gwAuth)) {
            notifyFailure(callback);
            return;
        }

        // accessCode goes in the token field and gwAuth in auth_code.
        SsoManager.getInstance().getAuthRepository().requestQuickLogin("telecom",
                accessCode, gwAuth, new ApiCallback() {
                    @Override
                    public void onDataSuccess(Object authInfo) {
                        handleAuthInfo((AuthInfo) authInfo);
                    }

                    public void handleAuthInfo(AuthInfo authInfo) {
                        // A body without an access token also counts as a failure, because
                        // SsoManager hands the token to onSuccess.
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
                        // A non-empty error message is shown as is; otherwise the generic
                        // one-click failure text is used.
                        String errMsg = t.getMessage();
                        if (!TextUtils.isEmpty(errMsg)) {
                            notifyFailureWithMessage(callback, errMsg);
                        } else {
                            notifyFailure(callback);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int requestResultCode, Intent data,
                                 AuthResult.AuthResultCallback callback) {
        // do nothing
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
