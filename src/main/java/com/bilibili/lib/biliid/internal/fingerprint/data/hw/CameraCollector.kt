package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.common.ForegroundTracker
import com.bilibili.lib.biliid.utils.DeviceUtils
import tv.danmaku.android.log.BLog

object CameraCollector {

    @JvmStatic
    fun getCameraInfo(): Map<String, String> {
        val context = ForegroundTracker.getAppContext()!!
        return if (DeviceUtils.hasPermission(context, Manifest.permission.CAMERA)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                collectCamera2Info(context)
            } else {
                collectLegacyCameraInfo(context)
            }
        } else {
            emptyMap()
        }
    }

    @Suppress("DEPRECATION")
    private fun collectLegacyCameraInfo(context: Context): Map<String, String> = HashMap<String, String>().apply {
        val cameraInfoList = mutableListOf<CameraInfo>()
        try {
            val cameraCount = Camera.getNumberOfCameras()
            put("camcnt", cameraCount.toString())

            for (index in 0 until cameraCount) {
                val camera = Camera.open(index)
                try {
                    val parameter = camera?.parameters
                    val maxPictureSize = parameter?.pictureSize
                    val focalLength = parameter?.focalLength

                    cameraInfoList.add(
                        CameraInfo(
                            height = maxPictureSize?.height ?: 0,
                            width = maxPictureSize?.width ?: 0,
                            focalLength = focalLength ?: 0F,
                        ),
                    )
                } finally {
                    camera.release()
                }
            }
        } catch (e: Exception) {
            BLog.e("biliid.camera", e.toString())
        }
        put("campx", cameraInfoList.joinToString(prefix = "[", postfix = "]") { (it.height * it.width).toString() })
        put("camzoom", cameraInfoList.joinToString(prefix = "[", postfix = "]") { it.focalLength.toString() })
        put("camlight", hasCameraFlash(context))
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun collectCamera2Info(context: Context): Map<String, String> = HashMap<String, String>().apply {
        val cameraInfoList = mutableListOf<CameraInfo>()
        kotlin.runCatching {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList
            put("camcnt", cameraIds.size.toString())
            for (cameraId in cameraIds) {
                val cc = cameraManager.getCameraCharacteristics(cameraId)
                val sensorSize = cc[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]
                val focalLengths = cc[CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS]
                cameraInfoList.add(
                    CameraInfo(
                        focalLength = focalLengths?.last() ?: 0F,
                        height = sensorSize?.height() ?: 0,
                        width = sensorSize?.width() ?: 0,
                    ),
                )
            }
        }.onFailure {
            BLog.e("biliid.camera", it.toString())
        }
        put("campx", cameraInfoList.joinToString(prefix = "[", postfix = "]") { (it.height * it.width).toString() })
        put("camzoom", cameraInfoList.joinToString(prefix = "[", postfix = "]") { it.focalLength.toString() })
        put("camlight", hasCameraFlash(context))
    }

    private fun hasCameraFlash(context: Context): String = if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
        "1"
    } else {
        "0"
    }
}
