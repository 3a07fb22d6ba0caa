/*
 * Derives a device identifier string. buildDeviceKey joins four parts with '|': a Wi-Fi MAC, a
 * Bluetooth address from a system property, a serial number and a unique id, keeping the two
 * addresses only if they pass isValidMacAddress. getDeviceId falls back to the secure Android ID
 * plus the device model when that key is too short, then passes the result through encodeForId.
 * The Wi-Fi MAC, serial and unique id are held in static fields by synchronized getters and
 * returned directly once non-null.
 */
package com.bilibili.bbq.utils.misc;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import app.common.PropertyReader;

import app.common.StringUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceIdUtils {

    private static String mWifiMac;
    /**
     * Tries its sources in order: a vendor system property, the WifiManager connection info, the
     * sysfs address file of the interface named by wifi.interface, and then that interface's
     * NetworkInterface hardware address. A cached non-null value is returned without retrying,
     * even if it is empty. Any exception is swallowed, and whatever mWifiMac holds at that point
     * is returned.
     */
    public synchronized static String getWifiMac(Context context) {
        try {
            if (mWifiMac != null) {
                return mWifiMac;
            }
            mWifiMac = PropertyReader.get("wlan.lge.wifimac");
            // A non-empty property value ends the search here.
            if (mWifiMac.length() > 0) {
                return mWifiMac;
            }


            if (context != null) {
                WifiManager overWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (overWifi != null) {
                    WifiInfo wi = overWifi.getConnectionInfo();
                    if (wi != null) {
                        mWifiMac = wi.getMacAddress();
                        // Anything other than the empty string is returned, including a null from
                        // getMacAddress.
                        if (!"".equals(mWifiMac)) {
                            return mWifiMac;
                        }
                    }
                }
            }


            String iface = PropertyReader.get("wifi.interface");
            if(TextUtils.isEmpty(iface)){
                // With no interface property, the path read becomes /sys/class/net//address.
                iface = "";
            }
            mWifiMac = CaptureControl.readFile(new File("/sys/class/net/" + iface + "/address"));

            if(TextUtils.isEmpty(mWifiMac)){
                // try to get it from NetworkInterface's api
                try{
                    Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                    // Scans every interface for one whose name matches iface, ignoring case. A
                    // match without a hardware address stops the scan and keeps the value read
                    // from the file.
                    while (nis.hasMoreElements()) {
                        NetworkInterface ni = nis.nextElement();
                        if(ni.getName().equalsIgnoreCase(iface)){
                            byte[] addr = ni.getHardwareAddress();
                            if(addr == null){
                                break;
                            }
                            StringBuilder macAddressStringBuilder = new StringBuilder();
                            for (byte b : addr) {
                                macAddressStringBuilder.append(String.format("", b));
                            }
                            if(macAddressStringBuilder.length() > 0){
                                macAddressStringBuilder.deleteCharAt(macAddressStringBuilder.length() - 1);
                            }
                            mWifiMac = macAddressStringBuilder.toString();
                        }
                    }
                } catch (SocketException e1) {
                    e1.printStackTrace();
                }
            }
        }catch (Exception e){

        }
        return mWifiMac;
    }

    private static String mSerialNumber;
    /**
     * A null result is not cached, so the lookup runs again on the next call.
     */
    private synchronized static String getSerialNumber() {
        if (mSerialNumber != null) {
            return mSerialNumber;
        }
        mSerialNumber = CaptureModuleN.getSerialNumber();
        return mSerialNumber;
    }

    private static String mUniqueId;

    /**
     * Same caching rule as getSerialNumber: only a non-null id is kept.
     */
    private static synchronized String getUniqueId() {
        if (mUniqueId != null) return mUniqueId;
        mUniqueId = UniqueIdProvider.getUniqueId();
        return mUniqueId;
    }

    /**
     * Accepts only 12-character strings that are not a single repeated character. For example,
     * "aaaaaaaaaaaa" is rejected and "a1b2c3d4e5f6" is accepted.
     */
    private static boolean isValidMacAddress(String mac) {
        if (mac == null || mac.length() != 12) {
            return false;
        }
        char c = mac.charAt(0);
        for (int i = 1; i < mac.length(); ++i) {
            if (c != mac.charAt(i)) return true;
        }
        return false;
    }

    /**
     * The three '|' separators are written even when a part is missing, so each part keeps its
     * position. With only a serial of "ABC", the key is "||abc|". Parts are lowercased in the
     * default locale.
     */
    static String buildDeviceKey(Context context) {
        StringBuffer keyBuffer = new StringBuffer();
        String wifiMac = getWifiMac(context);
        if (wifiMac != null) {
            wifiMac = wifiMac.replaceAll("", "").toLowerCase(Locale.getDefault());
            // After cleanup, the Wi-Fi address must be exactly 12 characters to be used.
            if (isValidMacAddress(wifiMac)) {
                keyBuffer.append(wifiMac);
            }
        }
        keyBuffer.append('|');

        String bluetoothMac = PropertyReader.get("persist.service.bdroid.bdaddr");
        if (bluetoothMac.length() > 0) {
            bluetoothMac = bluetoothMac.replaceAll("", "").toLowerCase(Locale.getDefault());
            if (isValidMacAddress(bluetoothMac)) {
                keyBuffer.append(bluetoothMac);
            }
        }
        keyBuffer.append('|');

        // The serial and unique id are appended without validation.
        String sn = getSerialNumber();
        if (sn != null) keyBuffer.append(sn.toLowerCase(Locale.getDefault()));
        keyBuffer.append('|');

        String uid = getUniqueId();
        if (uid != null) keyBuffer.append(uid.toLowerCase(Locale.getDefault()));

        return keyBuffer.toString();
    }

    public static String getDeviceId(Context context) {
        String device = buildDeviceKey(context);
        // Only a key with all four parts empty, the bare "|||" of length 3, falls under four
        // characters. In that case the ANDROID_ID joined with the model name, whitespace removed,
        // is used instead.
        if (device.length() < 4) {
            device = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            device += "";
            device += StringUtils.deleteWhitespace(Build.MODEL);
        }

        device = encodeForId(device);
        return device;
    }

    /**
     * Chains XOR through the bytes: the first byte is XORed with the low 8 bits of the length, and
     * each later byte with the already transformed byte before it. For bytes {0x41,0x42}, length 2
     * gives 0x43, then 0x42^0x43=0x01. The result is URL-safe Base64 without padding or wrapping.
     * The input must be non-empty, because arr[0] is touched outside the try.
     */
    static String encodeForId(String input) {
        byte[] arr = input.getBytes();

        byte c = (byte) (arr.length & 0xff);
        arr[0] ^= c;
        for (int i = 1; i < arr.length; ++i) {
            arr[i] ^= arr[i - 1];
            arr[i] &= 0xff;
        }

        try {
            return new String(Base64.encode(arr, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (Exception e) {
            return input;
        }
    }
}
