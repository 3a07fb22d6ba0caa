/*
 * Encrypts the encoded device info and sends it with the app key through SyncRequest. If
 * encryption returns a blank key or payload, the method returns early and cb is never invoked.
 * AppInfo must be initialized, or the !! throws.
 */
package app.common

import com.bilibili.lib.biliid.internal.fingerprint.sync.http.SyncRequest
import com.bilibili.lib.biliid.utils.AppInfo

object FingerprintSyncer {
    fun syncFingerprint(
        buvidLocal: String,
        raw: FingerprintData,
        cb: (String) -> Unit
    ) {
        val info = AppInfo.getInstance()!!
        val appKey = info.appKey
        val pair = RsaEncryptor.encryptPayload(
            DeviceInfoAdapter.encodeDeviceInfo(
                buvidLocal,
                raw
            )
        )
        val key = pair.first
        val data = pair.second
        if (key.isBlank() || data.isBlank()) {
            return
        }
        SyncRequest.send(appKey, key, data, cb)
    }
}
