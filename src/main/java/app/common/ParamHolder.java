package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The parameters of the carrier's free-data partnership (partner, product, channel and operator
 * ids, the signing key). This build is registered with no carrier, so each id is empty and
 * no request can be signed with a real key; the encodings are plain helpers.
 */
final class ParamHolder {
    static String getCpid() {
        return "";
    }

    static String getProductId() {
        return "";
    }

    static String getOperatorId() {
        return "";
    }

    static String getPartnerCode() {
        return "";
    }

    static String getChannelId() {
        return "";
    }

    static String getSignKeyHash() {
        return "";
    }

    static String encodeBase64Url(String raw) {
        return Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** Stored values are kept Base64-encoded (no carrier key is configured to encrypt them). */
    static String encryptParam(String raw) {
        return raw == null ? "" : encodeBase64Url(raw);
    }

    static String decryptParam(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
