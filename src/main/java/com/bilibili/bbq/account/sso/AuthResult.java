/*
 * Plain value object that a strategy fills in and passes to its AuthResultCallback; resultType
 * decides which of the other fields matter.
 */
package com.bilibili.bbq.account.sso;

import com.bilibili.lib.account.model.CookieInfo;
import com.bilibili.lib.passport.AccessToken;

class AuthResult {
    public static final int RESULT_LOGIN     = 1;
    /**
     * PENDING means the strategy is waiting for an activity result, and SsoManager then keeps it
     * under its request code.
     */
    public static final int RESULT_PENDING   = 2;
    public static final int RESULT_CANCELLED = 3;
    public static final int RESULT_FAILED    = 4;

    public int          resultType;
    public String       authCode;
    public AccessToken  token;
    public CookieInfo   cookieInfo;
    public String       errorMessage;

    public interface AuthResultCallback {
        void onAuthResult(AuthResult result);
    }
}
