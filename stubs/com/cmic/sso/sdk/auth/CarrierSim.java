/*
 * Stand-in helper for the three carrier one-tap login SDKs (China Mobile, Unicom, Telecom), which
 * can't be had. It reads what the device itself knows: the SIM operator (MCC+MNC) and the line
 * number that TelephonyManager reports. The stand-in "gateway token" is the line number, which
 * the backend stand-in's quick-login endpoint takes as the signed-in phone.
 */
package com.cmic.sso.sdk.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public final class CarrierSim {
    private CarrierSim() {
    }

    /** "1" China Mobile, "2" Unicom, "3" Telecom, "0" no SIM or another operator. */
    public static String operatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return "0";
        }
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "1";
            case "46001": case "46006": case "46009":
                return "2";
            case "46003": case "46005": case "46011":
                return "3";
            default:
                return "0";
        }
    }

    /** The device's own line number without country prefix, or null when it reports none. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String lineNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException ignored) {
        }
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        number = number.replaceAll("[^0-9]", "");
        return number.startsWith("86") && number.length() > 11 ? number.substring(2) : number;
    }

    /** 13812345678 -> 138****5678, as the carriers show the number before the user agrees. */
    public static String mask(String number) {
        if (number == null || number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
