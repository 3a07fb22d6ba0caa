/*
 * Static holder for one token, null until setToken is called; it is a separate field from
 * ClientInfo's token.
 */
package com.bilibili.api;

public class TokenHolder {
    private static String token;

    public static void setToken(String tk) {
        token = tk;
    }

    public static String getToken() {
        return token;
    }
}
