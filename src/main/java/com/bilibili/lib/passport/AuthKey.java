package com.bilibili.lib.passport;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The answer of the passport's getKey: an RSA public key and a salt that is put before the
 * password before it is encrypted with that key.
 */
@Keep
public class AuthKey {
    @JSONField(name = "hash")
    public String hash;

    @JSONField(name = "key")
    public String key;

    /**
     * Returns Base64 of RSA(hash + password), or the password unchanged when there is no key or
     * the key can't be used.
     */
    public String encryptPassword(String password) {
        if (key == null || password == null) {
            return password;
        }
        String publicKey = key.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").trim();
        String encrypted = RsaUtils.encryptRsaBase64((hash == null ? "" : hash) + password, publicKey);
        return encrypted == null ? password : encrypted;
    }
}
