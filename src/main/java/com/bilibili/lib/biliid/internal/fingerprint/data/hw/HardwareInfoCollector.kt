package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import app.common.ForegroundTracker
import com.bilibili.lib.biliid.internal.fingerprint.data.Bridge
import tv.danmaku.android.log.BLog

object HardwareInfoCollector {

    @JvmStatic
    fun getHardwareInfo(): Map<String, String> = HashMap<String, String>().apply {
        put("cpuCount", Runtime.getRuntime().availableProcessors().toString())

        val (cpuModel, cpuVendor) = readCpuModelAndVendor()
        put("cpuModel", cpuModel)
        put("cpuVendor", cpuVendor)
        put("cpuFreq", getCpuFreq())
        put("mem", getTotalMemory().toString())
        put("totalSpace", getTotalStorage().toString())
    }

    private fun readCpuModelAndVendor(): Pair<String, String> {
        var cpuModel = ""
        var cpuVendor = ""
        String(Bridge.read("/proc/cpuinfo")).split("\n").forEach { line ->
            Regex(":").split(line, limit = 2).takeIf { it.size >= 2 }?.let {
                val name = it[0].trim()
                val value = it[1].trim()
                if (name.equals("model name", ignoreCase = true)) {
                    cpuModel = value
                }
                if (name.equals("cpu implementer", ignoreCase = true)) {
                    cpuVendor = cpuImplementerName(value)
                }
                if (name.equals("vendor_id", ignoreCase = true)) {
                    cpuVendor = value
                }
            }
        }
        return cpuModel to cpuVendor
    }

    private fun cpuImplementerName(value: String) = when (value.lowercase()) {
        "0x41" -> "ARM"
        "0x44" -> "DEC"
        "0x51" -> "Qualcomm"
        "0x56" -> "Marvell"
        "0x4d" -> "Moto"
        "0x69" -> "Intel"
        else -> "Unknown$value"
    }

    private fun getCpuFreq(): String {
        val max = String(Bridge.read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")).trim()
        val min = String(Bridge.read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")).trim()
        return max
    }

    private fun getTotalMemory(): Long = try {
        val activityManager = ForegroundTracker.getAppContext()!!.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        var totalMem = 0L
        if (activityManager != null) {
            val mi = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(mi)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                totalMem = mi.totalMem
            }
        }
        totalMem
    } catch (e: Throwable) {
        BLog.e("biliid.core", e.message)
        0L
    }

    @Suppress("DEPRECATION")
    private fun getTotalStorage(): Long {
        return try {
            val externalStorage = Environment.getExternalStorageDirectory()
            val stat = StatFs(externalStorage.absolutePath)
            val blockSize: Long
            val availableBlocks: Long
            val blockCount: Long
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.blockSizeLong
                availableBlocks = stat.availableBlocksLong
                blockCount = stat.blockCountLong
            } else {
                blockSize = stat.blockSize.toLong()
                availableBlocks = stat.availableBlocks.toLong()
                blockCount = stat.blockCount.toLong()
            }
            blockSize * blockCount
        } catch (e: Exception) {
            BLog.e("biliid.core", e)
            return 0L
        }
    }
}
