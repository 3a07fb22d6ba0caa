/*
 * Finds out which mobile operator the device uses and, if the server allows one-click login for
 * it, asks that operator's SDK for the phone number. fetchPhoneInfo loads the login-type switches
 * from AccountService, maps the network type to "cmcc", "unicom" or "telecom", logs a tracking
 * event and hands the operator to requestPhoneInfo. A per-operator report method then parses the
 * SDK reply, logs a second event and calls PhoneInfoCallback. For telecom the reply also yields
 * accessCode and gwAuth in the extras Bundle, the keys TelecomStrategy reads. Once the SDK
 * answers, every path ends in one onPhoneInfoReady call, with nulls when no number is available.
 */
package com.bilibili.bbq.account.sso;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.com.chinatelecom.account.api.CtAuth;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.bean.LoginTypeBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.unicom.xiaowo.login.UniAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthHelper {
    /**
     * Process-wide flag so that CtAuth.init runs only once; initCtSdk is called lazily before each
     * telecom pre-login.
     */
    private static boolean sdkInitialized;

    public static void initCtSdk(Context context) {
        if (!sdkInitialized) {
            CtAuth.getInstance().init(context, "YOUR_TELECOM_APP_ID",
                    "YOUR_TELECOM_APP_SECRET", null);
            sdkInitialized = true;
        }
    }

    public interface PhoneInfoCallback {
        void onPhoneInfoReady(@Nullable String mobile, @Nullable String operator, @Nullable Bundle extras);
    }

    /**
     * fetchPhoneInfo passes only one of the three names below, because getOperatorType returns
     * nothing else.
     */
    public static void requestPhoneInfo(Context context, String operator, final PhoneInfoCallback callback) {
        if ("cmcc".equals(operator)) {
            AuthnHelper.getInstance(context).getPhoneInfo("YOUR_CMCC_APP_ID",
                    "YOUR_CMCC_APP_KEY", object -> {
                        reportCmccResult(callback, operator, object);
                    });

            return;
        }

        if ("unicom".equals(operator)) {
            UniAuthHelper.getInstance(context).getLoginPhone(
                    "YOUR_UNICOM_APP_ID",
                    "YOUR_UNICOM_APP_KEY",
                    s -> reportUnicomResult(callback, operator, s)
            );

            return;
        }

        if ("telecom".equals(operator)) {
            initCtSdk(context);
            // The SDK is initialised before requestPreLogin; initCtSdk does nothing after its
            // first call.
            CtAuth.getInstance().requestPreLogin(null, s -> reportTelecomResult(callback, operator, s));
            return;
        }
    }

    private static void reportCmccResult(PhoneInfoCallback callback, String operator, JSONObject object) {
        if (object != null) {
            // optString gives "" for a missing key, so mobile is never null here. An empty value
            // is passed on as "" and logged as a miss together with the SDK's resultCode.
            String mobile = object.optString("securityphone");
            if (!TextUtils.isEmpty(mobile)) {
                // The event arguments are the outcome (1 found, 2 not found), the detail (0 or the
                // SDK's error code or text) and the operator index (1 cmcc, 2 unicom, 3 telecom),
                // the same indices fetchPhoneInfo logs.
                new TrackEvent.Builder()
                        .setEventId("bbq.one-click-login.login-check-operator.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(1, 0, 1)
                        .build()
                        .send();
            } else {
                new TrackEvent.Builder()
                        .setEventId("bbq.one-click-login.login-check-operator.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(2, object.optString("resultCode"), 1)
                        .build()
                        .send();
            }

            callback.onPhoneInfoReady(mobile, operator, null);
        } else {
            callback.onPhoneInfoReady(null, operator, null);
        }
    }

    private static void reportUnicomResult(PhoneInfoCallback callback, String operator, String resultJson) {
        try {
            // The Unicom SDK replies with a JSON string. If the resultData object is missing,
            // getJSONObject throws, and the catch reports a null number.
            JSONObject resultObject = new JSONObject(resultJson);
            JSONObject data = resultObject.getJSONObject("resultData");

            String mobile = data.optString("mobile");
            if (!TextUtils.isEmpty(mobile)) {
                new TrackEvent.Builder()
                        .setEventId("bbq.one-click-login.login-check-operator.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(1, 0, 2)
                        .build()
                        .send();
            } else {
                new TrackEvent.Builder()
                        .setEventId("bbq.one-click-login.login-check-operator.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(2, resultObject.optString("resultMsg"), 2)
                        .build()
                        .send();
            }

            callback.onPhoneInfoReady(mobile, operator, null);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onPhoneInfoReady(null, operator, null);
        }
    }

    private static void reportTelecomResult(PhoneInfoCallback callback, String operator, String resultJson) {
        try {
            // The payload is nested as a JSON string under "data", so it is parsed twice. If
            // "data" is absent, optString gives "" and new JSONObject("") throws, so the catch
            // reports null results.
            JSONObject object = new JSONObject(resultJson);
            String data = object.optString("data");

            JSONObject dataObject = new JSONObject(data);
            String mobile = dataObject.optString("number");
            // accessCode and gwAuth are the two values that TelecomStrategy.startAuth requires to
            // be non-empty before it calls quick login.
            Bundle extras = new Bundle();
            extras.putString("accessCode", dataObject.optString("accessCode"));
            extras.putString("gwAuth", dataObject.optString("gwAuth"));

            if (!TextUtils.isEmpty(mobile)) {
                new TrackEvent.Builder()
                        .setEventId("bbq.one-click-login.login-check-operator.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(1, 0, 3)
                        .build()
                        .send();
            } else {
                new TrackEvent.Builder()
                        .setEventId("bbq.one-click-login.login-check-operator.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(2, object.optString("msg"), 3)
                        .build()
                        .send();
            }

            callback.onPhoneInfoReady(mobile, operator, extras);
        } catch (Exception e) {
            // Catching Exception turns any failure while parsing or logging into a null number
            // with no extras.
            e.printStackTrace();
            callback.onPhoneInfoReady(null, operator, null);
        }
    }

    @Nullable
    public static String getOperatorType(Context context) {
        if (context != null) {
            AuthnHelper helper = AuthnHelper.getInstance(context);
            JSONObject networkType = helper.getNetworkType(context);
            // A missing operatortype defaults to "0", which, like any value other than "1" to "3",
            // gives null. For example, "2" returns "unicom".
            String operatorType = networkType.optString("operatortype", "0");
            if (!TextUtils.isEmpty(operatorType)) {
                switch (operatorType) {
                    case "1":
                        return "cmcc";

                    case "2":
                        return "unicom";

                    case "3":
                        return "telecom";

                    default:
                        break;
                }
            }
        }

        return null;
    }

    public static void fetchPhoneInfo(final Context context, final PhoneInfoCallback callback) {
        AccountService.getInstance().fetchLoginType(new AccountService.LoginTypeCallback() {
            @Override
            public void onLoginTypeLoaded(LoginTypeBean typeBean) {
                String operator = PhoneAuthHelper.getOperatorType(context);
                if ("cmcc".equals(operator)) {
                    int checkResult = 0;
                    // The server switch can veto a detected operator. operator becomes null, so
                    // the check below ends in a null callback, and the event logs 2 instead of 1.
                    if (!typeBean.login.qucik.enableMobile) {
                        operator = null;
                        checkResult = 2;
                    } else {
                        checkResult = 1;
                    }

                    new TrackEvent.Builder()
                            .setEventId("bbq.one-click-login.login-check-bili.0.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArgs(checkResult, 0, 1)
                            .build()
                            .send();
                } else if ("unicom".equals(operator)) {
                    int checkResult = 0;
                    if (!typeBean.login.qucik.enableUnicom) {
                        operator = null;
                        checkResult = 2;
                    } else {
                        checkResult = 1;
                    }

                    new TrackEvent.Builder()
                            .setEventId("bbq.one-click-login.login-check-bili.0.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArgs(checkResult, 0, 2)
                            .build()
                            .send();
                } else if ("telecom".equals(operator)) {
                    int checkResult = 0;
                    if (!typeBean.login.qucik.enableTelecom) {
                        operator = null;
                        checkResult = 2;
                    } else {
                        checkResult = 1;
                    }

                    new TrackEvent.Builder()
                            .setEventId("bbq.one-click-login.login-check-bili.0.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArgs(checkResult, 0, 3)
                            .build()
                            .send();
                }

                // An operator that matched none of the branches above, including null from
                // getOperatorType, skips tracking and gives a null result.
                if (!TextUtils.isEmpty(operator)) {
                    requestPhoneInfo(context, operator, callback);
                } else {
                    callback.onPhoneInfoReady(null, null, null);
                }
            }

            @Override
            public void onLoginFailed(int errorCode, String message) {
                // Operator detection runs here only to tag the failure event, with 0 for an
                // unknown operator.
                String operator = PhoneAuthHelper.getOperatorType(context);
                int operatorType = 0;
                if ("cmcc".equals(operator)) {
                    operatorType = 1;
                } else if ("unicom".equals(operator)) {
                    operatorType = 2;
                } else if ("telecom".equals(operator)) {
                    operatorType = 3;
                }

                new TrackEvent.Builder()
                        .setEventId("bbq.one-click-login.login-check-bili.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(2, errorCode, operatorType)
                        .build()
                        .send();

                callback.onPhoneInfoReady(null, null, null);
            }
        });
    }
}
