/*
 * Streams the file through an MD5 digest in 8 KiB chunks, so the whole file is never held in
 * memory, then hex-encodes the 16 digest bytes.
 */
package com.bilibili.bbq.utils.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The MD5 of a file's bytes as lower-case hex; "" when it cannot be read.
 */
final class Md5Utils {
    static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads to two digits and prints a negative byte as unsigned, so -1 gives "ff"
                // and 10 gives "0a"; the result is 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
