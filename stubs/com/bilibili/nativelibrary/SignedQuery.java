/*
 * Stand-in for the signed query of the app's native library (com.bilibili.nativelibrary), which
 * can't be had: the sorted, encoded parameters and their signature.
 */
package com.bilibili.nativelibrary;

public final class SignedQuery {
    public final String rawParams;
    public final String sign;

    public SignedQuery(String rawParams, String sign) {
        this.rawParams = rawParams;
        this.sign = sign;
    }

    @Override
    public String toString() {
        if (rawParams == null || rawParams.isEmpty()) {
            return "sign=" + sign;
        }
        return rawParams + "&sign=" + sign;
    }
}
