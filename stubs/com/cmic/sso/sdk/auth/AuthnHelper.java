/*
 * Stand-in for the China Mobile one-tap login SDK (see CarrierSim): the operator comes from the
 * SIM, the masked number and the login token from the device's line number. Answers use the SDK's
 * result codes: 103000 success, 200010 no SIM or not this operator, 200048 no number.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public JSONObject getNetworkType(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("operatortype", CarrierSim.operatorType(context));
            result.put("networktype", "1");
        } catch (JSONException ignored) {
        }
        return result;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        answer(listener, "securityphone", CarrierSim.mask(CarrierSim.lineNumber(context)));
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        answer(listener, "token", CarrierSim.lineNumber(context));
    }

    private void answer(final TokenListener listener, String key, String value) {
        final JSONObject result = new JSONObject();
        try {
            if (!"1".equals(CarrierSim.operatorType(context))) {
                result.put("resultCode", "200010");
            } else if (value == null) {
                result.put("resultCode", "200048");
            } else {
                result.put("resultCode", "103000");
                result.put(key, value);
            }
        } catch (JSONException ignored) {
        }
        handler.post(() -> listener.onGetTokenComplete(result));
    }
}
