/*
 * Stand-in for the Telecom one-tap login SDK (see com.cmic.sso.sdk.auth.CarrierSim). The
 * pre-login answer is JSON as the SDK gives it: result 0 with data, a JSON string of number
 * (masked), accessCode and gwAuth; another result with msg. accessCode is the line number.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.auth.CarrierSim;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        final JSONObject result = new JSONObject();
        try {
            String number = context == null ? null : CarrierSim.lineNumber(context);
            if (context == null) {
                result.put("result", -1);
                result.put("msg", "not initialised");
            } else if (!"3".equals(CarrierSim.operatorType(context)) || number == null) {
                result.put("result", 80000);
                result.put("msg", number == null ? "no phone number" : "not a telecom sim");
            } else {
                JSONObject data = new JSONObject();
                data.put("number", CarrierSim.mask(number));
                data.put("accessCode", number);
                data.put("gwAuth", appId);
                result.put("result", 0);
                result.put("data", data.toString());
            }
        } catch (JSONException ignored) {
        }
        handler.post(() -> listener.onResult(result.toString()));
    }
}
