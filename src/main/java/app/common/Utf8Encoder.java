/*
 * Encodes a string as UTF-8 bytes and falls back to the platform default charset if the UTF-8
 * lookup throws.
 */
package app.common;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class Utf8Encoder {

    public static byte[] toUtf8Bytes(final String s) {
        try {
            return s.getBytes(Charset.forName("UTF-8"));
        } catch (UnsupportedCharsetException ex) {
            return s.getBytes();
        }
    }
}
