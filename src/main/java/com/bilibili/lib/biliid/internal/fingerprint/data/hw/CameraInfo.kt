package com.bilibili.lib.biliid.internal.fingerprint.data.hw

data class CameraInfo(
    val height: Int,
    val width: Int,
    val focalLength: Float,
) {
    override fun toString(): String =
        "BLCameraInfo(height=$height, width=$width, focalLength=$focalLength)"
}
