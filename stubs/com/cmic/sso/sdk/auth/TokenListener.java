/* Stand-in for the China Mobile one-tap SDK's result listener (see CarrierSim). */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
