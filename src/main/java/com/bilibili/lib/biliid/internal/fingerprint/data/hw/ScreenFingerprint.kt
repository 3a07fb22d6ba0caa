/*
 * Builds the "screen" and "brightness" entries from the app context, which ForegroundTracker must
 * already provide.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.content.Context
import android.provider.Settings
import app.common.ForegroundTracker

internal object ScreenFingerprint {

    fun getDisplayInfo(): Map<String, String> {
        val displayInfo = HashMap<String, String>()
        val context = ForegroundTracker.getAppContext()!!
        displayInfo["screen"] = getScreenSize(context)
        displayInfo["brightness"] = getScreenBrightness(context).toString()
        return displayInfo
    }

    fun getScreenSize(context: Context): String {
        val dm = context.resources.displayMetrics
        if (dm != null) {
            // Formatted as "width,height,dpi", for example "1080,2340,440".
            return "${dm.widthPixels},${dm.heightPixels},${dm.densityDpi}"
        }
        return ""
    }

    fun getScreenBrightness(context: Context): Int {
        return try {
            // 125 is returned when the setting is absent, and also when reading it throws.
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125)
        } catch (e: Exception) {
            125
        }
    }
}
