/*
 * Encrypts a string with an RSA public key supplied as Base64 text of an X.509-encoded key, using
 * PKCS#1 v1.5 padding, and can Base64-encode the ciphertext.
 */
package com.bilibili.lib.passport;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RsaUtils {
    @SuppressLint("TrulyRandom")
    static byte[] encryptRsa(String source, String publicKeyString) {
        try {
            byte[] keyBytes = Base64.decode(publicKeyString.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(source.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    static String encryptRsaBase64(String source, String publicKeyString) {
        byte[] cipherData = encryptRsa(source, publicKeyString);
        if (cipherData != null) {
            // DEFAULT inserts line breaks into long output, unlike the NO_WRAP form used in
            // PassportStorage.
            return Base64.encodeToString(cipherData, Base64.DEFAULT);
        }
        return null;
    }
}
