/*
 * Stand-in for the Unicom one-tap login SDK (see com.cmic.sso.sdk.auth.CarrierSim). Answers are
 * JSON strings as the SDK gives them: resultCode "0" with resultData {mobile} or {access_token},
 * any other code with resultMsg.
 */
package com.unicom.xiaowo.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.auth.CarrierSim;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers both one-tap calls on the device itself, ignoring appId, appKey and appSecret: the line
 * number from CarrierSim is posted to the listener on the main thread, with no carrier server
 * contacted.
 */
public class UniAuthHelper {
    private static UniAuthHelper instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UniAuthHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniAuthHelper(context);
        }
        return instance;
    }

    public void getLoginPhone(String appId, String appKey, ResultListener listener) {
        answer(listener, "mobile", CarrierSim.mask(CarrierSim.lineNumber(context)));
    }

    public void login(String appId, String appSecret, ResultListener listener) {
        answer(listener, "access_token", CarrierSim.lineNumber(context));
    }

    private void answer(final ResultListener listener, String key, String value) {
        final JSONObject result = new JSONObject();
        try {
            if (!"2".equals(CarrierSim.operatorType(context)) || value == null) {
                result.put("resultCode", "1");
                result.put("resultMsg", value == null ? "no phone number" : "not a unicom sim");
            } else {
                result.put("resultCode", "0");
                result.put("resultData", new JSONObject().put(key, value));
            }
        } catch (JSONException ignored) {
        }
        handler.post(() -> listener.onResult(result.toString()));
    }
}
