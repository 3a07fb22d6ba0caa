/* Stand-in for the Unicom one-tap SDK's result listener (see com.cmic.sso.sdk.auth.CarrierSim). */
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
