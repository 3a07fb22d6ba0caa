/*
 * Tests whether an int type code equals 1.
 */
package app.common;

public class TypeChecks {

    public static boolean isTypeOne(int type) {
        return type == 1;
    }
}
