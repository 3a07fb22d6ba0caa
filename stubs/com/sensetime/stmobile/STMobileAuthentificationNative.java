/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

/** Stand-in for the licence check: no licence is issued here, so every check refuses. */
public final class STMobileAuthentificationNative {
    private STMobileAuthentificationNative() {
    }

    public static String generateActiveCode(String license, int length) {
        return null;
    }

    public static String generateActiveCodeFromBuffer(Object context, String license, int length) {
        return null;
    }

    public static String generateActiveCodeFromBufferOnline(Object context, String license, int length) {
        return null;
    }

    public static int checkActiveCode(Object context, String license, String activeCode) {
        return STResult.E_NO_CAPABILITY;
    }

    public static int checkActiveCodeFromBuffer(Object context, String license, int licenseSize, String activeCode, int codeSize) {
        return STResult.E_NO_CAPABILITY;
    }
}
