/*
 * Signs in through the installed bilibili client. startAuth fires an authorize intent carrying a
 * sub id and app key, then reports PENDING so SsoManager keeps this instance. onActivityResult
 * later reads the returned code and trades it for an access token through AuthRepository. Every
 * outcome reaches the caller only through the AuthResultCallback, as LOGIN, PENDING or FAILED.
 */
package com.bilibili.bbq.account.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bilibili.api.BiliApiException;
import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.account.bean.AuthInfo;
import app.common.ApiCallback;

final class AppSsoStrategy implements AuthStrategy {

    @Override
    public void startAuth(Activity activity,
                          Fragment fragment,
                          int requestCode,
                          @Nullable Bundle extras,
                          AuthResult.AuthResultCallback callback) {

        // The intent is implicit and names only an action. The sub id it carries comes from
        // getTargetSubid, which gives the same value again for the code exchange in
        // onActivityResult.
        final Intent intent = new Intent();
        intent.setAction("tv.danmaku.bili.action.sso.authorize");
        intent.putExtra("target_subid", getTargetSubid());
        intent.putExtra("target_appkey", BiliConfig.getSignature());

        try {
            // The fragment wins when both are given, so the result arrives in that fragment's
            // onActivityResult with the same requestCode SsoManager parks this strategy under.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // Raised when no installed app handles the action. The message reported is the same
            // one used below when the client returns a non-OK result.
            e.printStackTrace();
            AuthResult failed = new AuthResult();
            failed.resultType = AuthResult.RESULT_FAILED;
            failed.errorMessage = "打开bilibili客户端并登录后，可以在轻视频一键登录哦";
            callback.onAuthResult(failed);
            return;
        }

        // PENDING makes SsoManager park this strategy under requestCode until the activity result
        // arrives. It is reported only when the launch did not throw.
        AuthResult result = new AuthResult();
        result.resultType = AuthResult.RESULT_PENDING;
        callback.onAuthResult(result);
    }

    @Override
    public void onActivityResult(int requestCode, int requestResultCode,
                                 @Nullable Intent data, final AuthResult.AuthResultCallback callback) {

        // Any code other than RESULT_OK, including the user backing out, is mapped to FAILED
        // rather than CANCELLED.
        if (requestResultCode != Activity.RESULT_OK) {
            AuthResult result = new AuthResult();
            result.resultType = AuthResult.RESULT_FAILED;
            result.errorMessage = "打开bilibili客户端并登录后，可以在轻视频一键登录哦";
            callback.onAuthResult(result);
            return;
        }

        // A null or empty "code" extra fails with a different message than the launch failures
        // use.
        String authCode = data.getStringExtra("code");
        if (TextUtils.isEmpty(authCode)) {
            AuthResult result = new AuthResult();
            result.resultType = AuthResult.RESULT_FAILED;
            result.errorMessage = "获取用户信息失败";
            callback.onAuthResult(result);
            return;
        }

        // The result is reported from this anonymous callback, so SsoManager hears about it only
        // after the network request finishes.
        SsoManager.getInstance().getAuthRepository().requestAccessToken(authCode, getTargetSubid(),
                new ApiCallback() {
                    @Override
                    public void onDataSuccess(Object authInfo) {
                        handleAuthInfo((AuthInfo) authInfo);
                    }

                    public void handleAuthInfo(AuthInfo authInfo) {
                        // A missing body is routed through onError, so it yields the same FAILED
                        // result as a request error.
                        if (authInfo == null) {
                            onError(new BiliApiException());
                            return;
                        }

                        AuthResult result = new AuthResult();
                        result.resultType = AuthResult.RESULT_LOGIN;
                        // Only the token and cookie info are carried on; SsoManager passes both to
                        // each listener's onSuccess.
                        result.authCode = null;
                        result.token = authInfo.accessToken;
                        result.cookieInfo = authInfo.cookieInfo;
                        result.errorMessage = null;
                        callback.onAuthResult(result);
                    }

                    @Override
                    public void onError(Throwable t) {
                        AuthResult result = new AuthResult();
                        result.resultType = AuthResult.RESULT_FAILED;
                        result.errorMessage = "获取用户信息失败";
                        callback.onAuthResult(result);
                    }
                });
    }

    // UAT builds use their own sub id
    private String getTargetSubid() {
        // Checks the sign seed for the substring "uat". A seed containing it yields "975", and any
        // other seed yields "986". Both startAuth and the token exchange call this, so within one
        // build they always send the same value.
        if (BiliConfig.getSignSeed().contains("uat")) {
            return "975";
        } else {
            return "986";
        }
    }
}
