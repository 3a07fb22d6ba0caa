/*
 * Derives a token from the app's access key by XORing each byte with every byte of xorKey in turn,
 * then trimming. The result stays cached while it is at least three characters long; shorter
 * results are recomputed on each getToken call. An exception leaves the previous value in place.
 */
package com.bilibili.bbq.utils.misc;

import app.common.AppInfo;

public class TokenUtils {

    public static byte[] xorKey = new byte[0];
    private static String token = null;

    public static String getToken() {
        try {
            if (token == null || token.length() < 3) {
                token = xorWithKey(AppInfo.instance.getAccessKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    private static String xorWithKey(String token) {
        byte[] tokenByte = token.getBytes();
        // Access keys shorter than three bytes produce "", which getToken will not keep.
        if (tokenByte.length < 3) {
            return "";
        }
        // 异或，不影响长度
        for (int index = 0; index < tokenByte.length; index++) {
            byte temp = tokenByte[index];
            for (byte b : xorKey) {
                temp ^= b;
            }
            tokenByte[index] = temp;
        }
        return new String(tokenByte).trim();
    }
}
