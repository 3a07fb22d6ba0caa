/*
 * Builds the fingerprint snapshot synchronously in three maps, filled from the app's device
 * params, Build fields, the collectors, the MSA ids and chosen system properties, then wraps them
 * in FingerprintData; nullable Build and MsaHelper values are stored as "".
 */
package com.bilibili.lib.biliid.internal.fingerprint.data

import android.os.Build
import app.common.DeviceParamsBuilder
import app.common.FingerprintData
import com.bilibili.lib.biliid.internal.fingerprint.data.android.AppInfoCollector
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.BluetoothCollector
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.CameraCollector
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.HardwareInfoCollector
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.NetworkFingerprint
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.ScreenFingerprint
import com.bilibili.lib.biliid.internal.fingerprint.data.hw.SensorFingerprint
import com.bilibili.lib.biliid.internal.fingerprint.msa.MsaHelper

/**
 * Gathers what the collectors report into one FingerprintData: "main" holds the app's params, the
 * build facts and each collector's keys (the names DeviceInfoAdapter reads); "propery" the system
 * properties that tell devices apart; "sys" the build's own fields.
 */
internal object FingerprintDataFactory {

    fun create(): FingerprintData {
        // Copies the app's params first, so every later write wins over a param with the same key;
        // a "model" param, for instance, ends up as Build.MODEL.
        val main = HashMap<String, String>(DeviceParamsBuilder.buildParams())
        main["os"] = "android"
        main["osver"] = Build.VERSION.RELEASE ?: ""
        main["brand"] = Build.BRAND ?: ""
        main["model"] = Build.MODEL ?: ""
        main["band"] = Build.getRadioVersion() ?: ""
        // Collectors are merged in this order with putAll, so on a shared key the later
        // collector's value replaces the earlier one and also the build facts above.
        main.putAll(AppInfoCollector.getAppInfo())
        main.putAll(HardwareInfoCollector.getHardwareInfo())
        main.putAll(BluetoothCollector.getBluetoothInfo())
        main.putAll(CameraCollector.getCameraInfo())
        main.putAll(NetworkFingerprint.getNetworkInfo())
        main.putAll(ScreenFingerprint.getDisplayInfo())
        main.putAll(SensorFingerprint.getSensorInfo())
        // Written after all collectors, so these four ids replace any key of the same name that a
        // collector returned.
        main["oaid"] = MsaHelper.oaid ?: ""
        main["udid"] = MsaHelper.udid ?: ""
        main["vaid"] = MsaHelper.vaid ?: ""
        main["aaid"] = MsaHelper.aaid ?: ""
        val propery = HashMap<String, String>()
        // Bridge.property gives "" for an absent property or a failed reflective call, so all four
        // keys are always present.
        for (key in listOf("ro.product.device", "ro.hardware", "ro.board.platform", "ro.build.id")) {
            propery[key] = Bridge.property(key)
        }
        val sys = HashMap<String, String>()
        sys["product"] = Build.PRODUCT ?: ""
        sys["device"] = Build.DEVICE ?: ""
        sys["hardware"] = Build.HARDWARE ?: ""
        sys["fingerprint"] = Build.FINGERPRINT ?: ""
        sys["display"] = Build.DISPLAY ?: ""
        return FingerprintData(main, propery, sys)
    }
}
