/*
 * Hashes a file's contents and renders the digest as lowercase hex. digestFile streams the file
 * through a DigestInputStream in 256 KiB reads, then hands the digest bytes to toHexString. A
 * missing algorithm or any I/O error yields the empty string.
 */
package com.bilibili.bbq.utils.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigestUtils {

    /**
     * Each byte is masked to 0..255 and padded to two hex digits, so 0x0a becomes "0a" and -1
     * becomes "ff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int abyte = (int) b & 0xff;
            if (abyte < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(abyte));
        }
        return sb.toString();
    }

    public static String digestFile(File file) {
        FileInputStream fis = null;
        DigestInputStream dis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("");
            fis = new FileInputStream(file);
            dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[256 * 1024];
            // reading the whole stream feeds the digest
            while (dis.read(buffer) > 0) ;
            return toHexString(dis.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        } finally {
            // Each close has its own try, so a failing or null stream neither stops the other
            // close nor replaces the value already returned.
            try {
                dis.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }
}
