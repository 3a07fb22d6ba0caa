package com.bilibili.lib.biliid.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Small helpers of the device-id collectors.
 */
object DeviceUtils {

    /** Lower-case hex, two chars a byte. */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /** A hardware address as "aa:bb:cc:dd:ee:ff". */
    @JvmStatic
    fun formatMacAddress(bytes: ByteArray): String = bytes.joinToString(":") { "%02x".format(it.toInt() and 0xff) }

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
