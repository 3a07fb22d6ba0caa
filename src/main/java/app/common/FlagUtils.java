/*
 * Tells whether an integer type code equals 1, the one special type.
 */
package app.common;

public class FlagUtils {
    public static boolean isSpecialType(int type) {
        return type == 1;
    }
}
