package com.bilibili.lib.biliid.internal.fingerprint.data

import android.os.Build
import java.io.File

/**
 * The collectors' access to the device below the SDK: files of /proc and /sys, system properties,
 * and the emulator check.
 */
internal object Bridge {

    /** The file's bytes, or none when it cannot be read. */
    fun read(path: String): ByteArray = try {
        File(path).readBytes()
    } catch (e: Exception) {
        ByteArray(0)
    }

    /** A system property through android.os.SystemProperties, "" when absent. */
    fun property(key: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, key) as? String ?: ""
    } catch (e: Throwable) {
        ""
    }

    /** "1" when the build facts name an emulator, else "0". */
    fun emulator(): String {
        val facts = listOf(Build.FINGERPRINT, Build.MODEL, Build.HARDWARE, Build.PRODUCT).joinToString("|").lowercase()
        val marks = listOf("generic", "emulator", "sdk_gphone", "goldfish", "ranchu", "vbox")
        return if (marks.any { facts.contains(it) }) "1" else "0"
    }
}
