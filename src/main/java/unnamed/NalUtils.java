/*
 * Tests whether a NAL header byte's low five bits equal type; 0x65 gives 5.
 */
package unnamed;

public final class NalUtils {
    public static boolean isNalType(byte h, int type) {
        return (h & 0x1F) == type;
    }
}
