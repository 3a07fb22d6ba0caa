/*
 * Builds a device fingerprint string and checks whether stored fingerprint data still fits the
 * current device. generateFingerprint joins a hex MD5 of buvid, model and band, a timestamp, a
 * random hex salt and a checksum over those parts. isSameDevice compares the current brand and
 * model against values held by EnvironmentManager.
 */
package app.common

import android.net.Uri
import android.os.Build
import com.bilibili.commons.RandomUtils
import com.bilibili.lib.biliid.utils.DeviceUtils
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * 设备指纹生成器
 */
object FingerprintGenerator {
    /**
     * Produces 14 digits, year through seconds, in the default locale.
     */
    private val dateFormat = SimpleDateFormat(
        "yyyyMMddHHmmss",
        Locale.getDefault()
    )

    /**
     * Length works out to 32 hex digest chars plus 14 timestamp digits plus 16 salt chars plus 2
     * checksum chars, 64 in total, the length isSha256Hex accepts.
     */
    fun generateFingerprint(buvidLegacy: String, data: FingerprintData): String {
        val encrypted = DeviceUtils.bytesToHex(deviceKeyMd5(buvidLegacy, data))
        val timestamp = currentTimestamp()
        val salt = DeviceUtils.bytesToHex(randomSalt())
        val base = encrypted + timestamp + salt
        val checksum = computeChecksum(base)
        return base + checksum
    }

    fun computeChecksum(fpEntity: String): String {
        val endIndex = fpEntity.length - 1
        var acc = 0
        // Sums hex pairs at even offsets below min(length - 1, 62); for the 62-char base that
        // covers all 31 pairs, 0 through 60. Only the low byte is kept, so a sum of 300 gives
        // "2c".
        for (i in 0 until min(endIndex, 62) step 2) {
            acc += fpEntity.substring(i, i + 2).toInt(16)
        }
        return "%02x".format(acc % 256)
    }

    private fun currentTimestamp(): String {
        return dateFormat.format(Date(System.currentTimeMillis()))
    }

    private fun deviceKeyMd5(buvidLegacy: String, data: FingerprintData): ByteArray {
        val model = data.main["model"]
        val band = data.main["band"]
        return md5("$buvidLegacy$model$band")
    }

    private fun md5(value: String): ByteArray {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            digest.digest(value.toByteArray(Charset.forName("UTF-8")))
        } catch (e: Exception) {
            // Falling back to 16 zero bytes keeps the digest at MD5 length, so the hex part stays
            // 32 chars.
            ByteArray(16)
        }
    }

    private fun randomSalt(): ByteArray = RandomUtils.nextBytes(8)

    /**
     * Checks length only; the characters are not verified to be hex.
     */
    fun isSha256Hex(hex: String?): Boolean {
        return hex != null && hex.length == 64
    }

    /**
     * Brand and model are compared in URI-encoded form, so a match needs them stored encoded the
     * same way.
     */
    fun isSameDevice(em: EnvironmentManager): Boolean {
        if (!isSha256Hex(em.fingerprint)) {
            return false
        }
        val encodedBrand = Uri.encode(Build.BRAND)
        val encodedModel = Uri.encode(Build.MODEL)
        val savedBrand = em.getStoredValue("brand")
        val savedModel = em.getStoredValue("model")
        return encodedBrand == savedBrand && encodedModel == savedModel
    }
}
