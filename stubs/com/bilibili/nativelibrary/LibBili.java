/*
 * Stand-in for the app's native library (libbili), which can't be had. It does the same jobs in
 * plain Java with its own stand-in secret: c gives the app key for a mobi_app seed, signQuery
 * sorts, encodes and signs request parameters (MD5 of the query and the secret), a and b encrypt
 * and decrypt stored tokens (AES with a key derived from the given string).
 */
package com.bilibili.nativelibrary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LibBili {
    private static final String SECRET = "qing-stand-in-secret";

    private LibBili() {
    }

    /** The app key that belongs to a mobi_app seed. */
    public static String c(String seed) {
        return md5(String.valueOf(seed)).substring(0, 16);
    }

    public static SignedQuery signQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        String raw = query.toString();
        return new SignedQuery(raw, md5(raw + SECRET));
    }

    /** Encrypts data with a key derived from the given string. */
    public static byte[] a(String key, byte[] data) throws InvalidKeyException {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    /** Decrypts what a encrypted with the same key string. */
    public static byte[] b(String key, byte[] data) throws InvalidKeyException {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] crypt(int mode, String key, byte[] data) throws InvalidKeyException {
        if (key == null || key.isEmpty()) {
            throw new InvalidKeyException("empty key");
        }
        try {
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
