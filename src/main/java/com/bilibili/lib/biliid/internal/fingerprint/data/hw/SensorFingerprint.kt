/*
 * Produces a single "sensor" entry: a bracketed list of quoted "name,vendor" strings covering
 * every sensor the SensorManager reports.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.common.ForegroundTracker
import tv.danmaku.android.log.BLog

internal object SensorFingerprint {

    fun getSensorInfo(): Map<String, String> {
        val sensorInfo = HashMap<String, String>()
        sensorInfo["sensor"] = getSensorList()
        return sensorInfo
    }

    fun getSensorList(): String {
        return try {
            // The !! sits inside the try, so a missing context yields "[]" here instead of
            // crashing the caller.
            val context = ForegroundTracker.getAppContext()!!
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
            // Output looks like ["Accel,VendorA", "Gyro,VendorA"]. Name and vendor are inserted
            // without escaping.
            sensorList.map { "\"${it.name},${it.vendor}\"" }.joinToString(prefix = "[", postfix = "]")
        } catch (e: Exception) {
            BLog.e("biliid.sensor", e)
            "[]"
        }
    }
}
