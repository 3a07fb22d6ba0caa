/*
 * Callback that receives each loaded thumbnail with its source path and time.
 */
package app.common

import android.graphics.Bitmap

interface FrameLoadListener {
    /**
     * 帧加载完成后回调，耗时操作勿在主线程
     */
    fun onFrameLoaded(bitmap: Bitmap, videoPath: String, timeInVideo: Long)
}
