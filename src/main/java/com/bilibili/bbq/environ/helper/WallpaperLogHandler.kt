package com.bilibili.bbq.environ.helper

import com.bilibili.bbq.share.download.WallpaperLog
import tv.danmaku.android.log.BLog
import java.io.IOException

/**
 * Sends what the wallpaper plugin's install steps wrote to WallpaperLog's file since the last
 * start into the app's log, then removes the file so each line is sent once.
 */
class WallpaperLogHandler {
    companion object {
        private const val TAG = "WallpaperLog"

        fun sendWallpaperLog() {
            val file = WallpaperLog.getLogFile()
            if (!file.isFile) return
            try {
                val text = file.readText()
                if (text.isNotEmpty()) BLog.e(TAG, text)
            } catch (e: IOException) {
                BLog.w(TAG, "read failed: $e")
            }
            file.delete()
        }
    }
}
