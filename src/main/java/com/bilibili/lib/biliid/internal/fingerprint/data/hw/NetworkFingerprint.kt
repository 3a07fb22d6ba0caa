/*
 * Collects network and telephony details of the device into one string map under the keys "net",
 * "network", "sim", "oid", "cell", "imei", "imsi", "iccid" and "mac". getNetworkInfo creates the
 * map and passes it through the helpers in a fixed order. Each helper writes its own keys into
 * that same HashMap. The telephony keys appear only when the telephony service exists and the
 * matching permission is held. Failures are caught inside each section, so a partial map is still
 * returned rather than none.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellLocation
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import app.common.ForegroundTracker
import com.bilibili.bbq.utils.misc.DeviceIdUtils
import com.bilibili.lib.biliid.utils.DeviceUtils
import app.common.NetworkMonitor
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.net.NetworkInterface

internal object NetworkFingerprint {

    fun getNetworkInfo(): Map<String, String> {
        val netInfo = HashMap<String, String>()
        // Throws if ForegroundTracker has no app context yet, so this must not be called before
        // that context is set.
        val context = ForegroundTracker.getAppContext()!!
        netInfo["net"] = describeInterfaces()
        netInfo["network"] = getNetworkType()
        putTelephonyInfo(context, netInfo)
        putMacAddress(context, netInfo)
        return netInfo
    }

    private fun describeInterfaces(): String {
        val summary = ArrayList<InterfaceInfo>()
        try {
            // Only interfaces that are up are listed. If anything throws part-way, the entries
            // collected so far are kept and the rest are skipped.
            NetworkInterface.getNetworkInterfaces()?.toList()?.filter { it.isUp }
                    ?.forEach {
                        val name = it.displayName ?: ""
                        val addrs = it.inetAddresses?.toList()
                                ?.joinToString(",") { "\"${it.hostAddress}\"" } ?: ""
                        // A null hardware address becomes an empty MAC string.
                        val macAddr = it.hardwareAddress?.let {
                            DeviceUtils.formatMacAddress(it) }?:""
                        summary.add(InterfaceInfo(name, addrs, macAddr))
                    }
        } catch (e: Throwable) {
            BLog.e("biliid.network", e)
        }

        // Objects are joined with ", " inside brackets. An empty list yields "[]".
        return summary.joinToString(prefix = "[", postfix = "]") { it.toString() }
    }

    private fun getNetworkType(): String {
        // Any code not listed below, including unmapped values, falls through to "OTHERNET".
        val type = NetworkMonitor.getInstance().getNetworkType()
        // state codes reported by NetworkMonitor
        return when (type) {
            1 -> "WIFI"
            2 -> "CELLULAR"
            5 -> "ETHERNET"
            3 -> "OFFLINE"
            else -> "OTHERNET"
        }
    }

    @SuppressLint("MissingPermission")
    private fun putTelephonyInfo(
        context: Context,
        result: HashMap<String, String>
    ) {
        try {
            // Returns without adding any telephony key if the service is missing or has an
            // unexpected type.
            val telMng = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    ?: return

            result["sim"] = telMng.simState.toString()
            result["oid"] = telMng.simOperator ?: ""
            // "cell" is written only when coarse location permission is held. On API 17 and later,
            // only the first entry of allCellInfo is described; older releases use the legacy
            // cellLocation.
            if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                result["cell"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    telMng.allCellInfo?.firstOrNull()?.let {
                        getCellInfoString(it)
                    } ?: ""
                } else {
                    telMng.cellLocation?.let { getCellLocationJson(it) } ?: ""
                }
            }
            // The identifiers are read only when READ_PHONE_STATE is granted.
            if (DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                result["imei"] = getDeviceIds(telMng)
                result["imsi"] = telMng.subscriberId ?: ""
                result["iccid"] = telMng.simSerialNumber ?: ""
            }
        } catch (e: Exception) {
            // Only the message is logged. Keys written before the failure, such as "sim", stay in
            // the map.
            BLog.e("biliid.network", e.message)
        }
    }

    private fun getCellInfoString(info: CellInfo): String {
        // GSM, CDMA and LTE are matched directly. WCDMA is checked behind an API 18 guard, since
        // that class first appears there. Any other cell type gives "".
        return when (info) {
            is CellInfoGsm -> info.cellIdentity?.let {
                getGsmCellJson(it)
            } ?: ""
            is CellInfoCdma -> info.cellIdentity?.let {
                getCdmaCellJson(it)
            } ?: ""
            is CellInfoLte -> info.cellIdentity?.let {
                getLteCellJson(it)
            } ?: ""
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && info is CellInfoWcdma) {
                    info.cellIdentity?.let {
                        getWcdmaCellJson(it)
                    } ?: ""
                } else
                    ""
            }
        }
    }

    private fun getGsmCellJson(gsm: CellIdentityGsm): String {
        // Numbers are stored as strings, so the output looks like
        // {"lac":"4660","cid":"22136","type":"gsm"}.
        return JSONObject().apply {
            put("lac", "${gsm.lac}")
            put("cid", "${gsm.cid}")
            put("type", "gsm")
        }.toString()
    }

    private fun getLteCellJson(lte: CellIdentityLte): String {
        // Same string-valued shape as the other helpers, tagged "lte".
        return JSONObject().apply {
            put("ci", "${lte.ci}")
            put("pci", "${lte.pci}")
            put("tac", "${lte.tac}")
            put("type", "lte")
        }.toString()
    }

    private fun getCdmaCellJson(cdma: CellIdentityCdma): String {
        // The "nid"/"bid" keys match getCellLocationJson's CDMA branch, so both paths produce the
        // same fields.
        return JSONObject().apply {
            put("nid", "${cdma.networkId}")
            put("bid", "${cdma.basestationId}")
            put("type", "cdma")
        }.toString()
    }

    private fun getWcdmaCellJson(wcdma: CellIdentityWcdma): String {
        // Adds "psc" on top of the GSM-style lac/cid pair.
        return JSONObject().apply {
            put("lac", "${wcdma.lac}")
            put("cid", "${wcdma.cid}")
            put("psc", "${wcdma.psc}")
            put("type", "wcdma")
        }.toString()
    }

    private fun getCellLocationJson(location: CellLocation): String {
        // Legacy path. Only GSM and CDMA locations are described, and anything else yields "".
        return when (location) {
            is GsmCellLocation -> {
                JSONObject().apply {
                    put("lac", "${location.lac}")
                    put("cid", "${location.cid}")
                    put("type", "gsm")
                }.toString()
            }
            is CdmaCellLocation -> {
                JSONObject().apply {
                    put("nid", "${location.networkId}")
                    put("bid", "${location.baseStationId}")
                    put("type", "cdma")
                }.toString()
            }
            else -> ""
        }
    }

    /**
     * 在 Android 8.0（API 级别 26）及更高版本中，使用 getImei() 可以获取 IMEI，
     * 使用 getMeid() 可以获取 MEID。
     * 在 Android 8.0 之前的版本中，使用 getDeviceId() 可以获取 IMEI 或 MEID
     *
     */
    @SuppressLint("MissingPermission")
    fun getDeviceIds(telephonyManager: TelephonyManager): String {
        return try {
            // On API 26 and later, IMEI and MEID are both gathered and blank ones are dropped. The
            // rest are joined with ", ", so one present id gives just that id and two give "id1,
            // id2".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // O 之后 将 meid & imei 两个都提交
                val ids = mutableListOf<String>()
                telephonyManager.imei?.let { ids.add(it) }
                telephonyManager.meid?.let { ids.add(it) }
                ids.filter{!it.isBlank()}.joinToString {it}
            } else {
                // Before API 26, the single deviceId value is used, with null becoming "".
                telephonyManager.deviceId?:""
            }
        } catch (e: Throwable){
            ""
        }
    }

    fun putMacAddress(context: Context, result: HashMap<String, String>) {
        // A null MAC from DeviceIdUtils is stored as "".
        result["mac"] = DeviceIdUtils.getWifiMac(context)?:""
    }
}
