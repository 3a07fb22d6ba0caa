package com.bilibili.bbq.utils.misc;

import app.common.PropertyReader;

/**
 * The hardware id that the device's system properties give; "" when there is none.
 */
final class UniqueIdProvider {
    static String getUniqueId() {
        return PropertyReader.get("ro.boot.hardware.uniqueid");
    }
}
