package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.provider.Settings
import app.common.ForegroundTracker
import com.bilibili.lib.biliid.utils.DeviceUtils
import tv.danmaku.android.log.BLog

object BluetoothCollector {

    @JvmStatic
    fun getBluetoothInfo(): Map<String, String> = HashMap<String, String>().apply {
        put("btmac", getBluetoothAddress())
    }

    @SuppressLint("MissingPermission")
    private fun getBluetoothAddress(): String {
        var address = ""
        val context = ForegroundTracker.getAppContext()!!
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try { // 通过反射获取bluetooth mac地址
                val mServiceField = bluetoothAdapter.javaClass.getDeclaredField("mService")
                mServiceField.isAccessible = true
                val bluetoothManagerService = mServiceField[bluetoothAdapter]
                if (bluetoothManagerService != null) {
                    address = bluetoothManagerService.javaClass.getMethod("getAddress").invoke(bluetoothManagerService) as String
                }
            } catch (e: Exception) {
                BLog.e("biliid.bluetooth", e)
            }
            try {
                return if (address.isBlank()) Settings.Secure.getString(
                    context.contentResolver,
                    "bluetooth_address",
                ) else address
            } catch (e: Exception) {
                BLog.e("biliid.bluetooth", e)
            }
        } else if (DeviceUtils.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            try {
                return bluetoothAdapter.address
            } catch (e: Exception) {
                BLog.e("biliid.bluetooth", e.message)
            }
        }
        return address
    }
}
