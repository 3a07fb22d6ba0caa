/* Stand-in for the Telecom one-tap SDK's result listener (see com.cmic.sso.sdk.auth.CarrierSim). */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
