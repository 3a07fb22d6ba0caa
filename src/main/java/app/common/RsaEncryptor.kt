/*
 * Encrypts a payload with a new key from AesCipher.generateKey and encrypts that key with RsaUtils
 * using the public key read from the rsa_public_key.pem asset. Returns the encrypted key and data
 * as a pair, or two empty strings if either is blank or any step throws; a thrown exception is
 * also logged.
 */
package app.common

import tv.danmaku.android.log.BLog

object RsaEncryptor {
    fun encryptPayload(plain: ByteArray): Pair<String, String> {
        return try {
            val ctx = ForegroundTracker.getAppContext()!!
            val pub = RsaUtils.loadPublicKey(ctx.assets.open("rsa_public_key.pem"))
            val key = AesCipher.generateKey()
            val encKey = RsaUtils.encrypt(key, pub)
            val encData = AesCipher.encrypt(plain, key)
            if (encKey.isNullOrBlank() || encData.isNullOrBlank()) {
                "" to ""
            } else {
                encKey to encData
            }
        } catch (e: Exception) {
            BLog.e("biliid.security", e)
            "" to ""
        }
    }
}
