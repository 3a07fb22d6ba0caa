package com.bilibili.bbq.utils.misc;

import app.common.PropertyReader;

/**
 * The device's serial number from its system properties; "" when the device hides it.
 */
final class CaptureModuleN {
    static String getSerialNumber() {
        String serial = PropertyReader.get("ro.serialno");
        return serial.isEmpty() ? PropertyReader.get("ro.boot.serialno") : serial;
    }
}
