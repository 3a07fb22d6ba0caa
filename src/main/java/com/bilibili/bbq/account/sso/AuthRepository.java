/*
 * Sends the two passport token requests through ApiManager and adapts the replies for the
 * strategies. Each method builds a TokenAuthApi call, keeps the response's Date header, stamps the
 * returned AuthInfo's expiry with it and hands the AuthInfo to the caller. Failures, including an
 * empty body, are first reported to ApiErrorReporter with the request URL and an error code, and
 * then passed to the caller's onError.
 */
package com.bilibili.bbq.account.sso;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.bean.AuthInfo;
import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.Date;

import app.common.ApiErrorReporter;
import app.common.ApiManager;
import retrofit2.Call;
import retrofit2.Response;

class AuthRepository {
    private ApiManager apiClient = new ApiManager();

    public void requestAccessToken(String authCode,
                                    String targetSubId,
                                    final ApiCallback<AuthInfo> callback) {

        // grant_type is fixed to "authorization_code"; the code and the sub id come from the
        // caller.
        final ApiCall<GeneralResponse<AuthInfo>> call = apiClient.getService(TokenAuthApi.class
                ).requestAccessToken("authorization_code", authCode, targetSubId);

        apiClient.enqueue(call, new ApiCallback() {
            private Date date;

            @Override
            public void onDataSuccess(Object result) {
                handleAuthInfo((AuthInfo) result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The header is stored before super.onResponse because handleAuthInfo reads it for
                // updateExpireTime. Storing it afterwards could leave it null when the body is
                // handled.
                date = response.headers().getDate("Date");
                super.onResponse(call, response);
            }

            public void handleAuthInfo(AuthInfo authInfo) {
                if (authInfo == null) {
                    onError(new BiliApiException());
                } else {
                    // Expiry is computed from the server's Date header. The field is then cleared
                    // so the value is used only once.
                    authInfo.updateExpireTime(date);
                    date = null;
                    callback.onDataSuccess(authInfo);
                }
            }

            @Override
            public void onError(Throwable t) {
                // -1 stands for any throwable other than BiliApiException; a BiliApiException
                // supplies its own mCode.
                int errorCode = -1;
                if (t instanceof BiliApiException) {
                    errorCode = ((BiliApiException) t).mCode;
                }

                ApiErrorReporter.reportApiError(call.request().url().toString(), String.valueOf(errorCode));
                callback.onError(t);
            }
        });
    }

    public void requestQuickLogin(String carrier,
                                   String token,
                                   String authCode,
                                   final ApiCallback<AuthInfo> callback) {

        // The carrier, token and auth_code vary by caller. CmccStrategy sends "mobile" with a null
        // auth code. TelecomStrategy sends "telecom", with its accessCode as the token and its
        // gwAuth as the auth code.
        final ApiCall<GeneralResponse<AuthInfo>> call = apiClient.getService(TokenAuthApi.class)
                .requestQuickLogin(carrier, token, authCode);

        apiClient.enqueue(call, new ApiCallback() {
            private Date date;

            @Override
            public void onDataSuccess(Object result) {
                handleAuthInfo((AuthInfo) result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Same ordering requirement as in requestAccessToken: the header must be stored
                // before the super call.
                date = response.headers().getDate("Date");
                super.onResponse(call, response);
            }

            public void handleAuthInfo(AuthInfo authInfo) {
                if (authInfo == null) {
                    onError(new BiliApiException());
                } else {
                    authInfo.updateExpireTime(date);
                    date = null;
                    callback.onDataSuccess(authInfo);
                }
            }

            @Override
            public void onError(Throwable t) {
                int errorCode = -1;
                if (t instanceof BiliApiException) {
                    errorCode = ((BiliApiException) t).mCode;
                }

                ApiErrorReporter.reportApiError(call.request().url().toString(), String.valueOf(errorCode));
                callback.onError(t);
            }
        });
    }
}
