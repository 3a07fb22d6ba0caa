/*
 * Supports the sorted parallel-array maps. The ideal sizes round a requested length up to the next
 * bucket of the form 2^i - 12 bytes, so storage grows in steps instead of one slot at a time. The
 * searches look only at the first size slots and return a negative code when the key is missing,
 * which the caller inverts to get the insertion point.
 */
package app.common;

/**
 * Helpers of the sorted-array maps (IntKeyMap, ArrayMap2, LongSparseArray2): shared empty arrays,
 * the grown sizes, and a binary search over the first size slots that returns ~insertion point
 * when the key is absent.
 */
public final class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Returns the smallest 2^i - 12 for i from 4 to 31 that holds need, e.g. need 10 gives 20 (32
     * - 12), because 4 (16 - 12) is too small; a larger need comes back unchanged.
     */
    public static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }

    public static int idealIntArraySize(int need) {
        // Scales to bytes and back, e.g. 6 ints need 24 bytes, which rounds up to 52, giving 13
        // ints.
        return idealByteArraySize(need * 4) / 4;
    }

    public static int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }

    public static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // Unsigned shift keeps the midpoint right even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // A miss returns ~lo, always negative. For example, [2, 5, 9] searched for 6 ends with lo
        // = 2 and returns -3, and ~(-3) gives back insertion point 2.
        return ~lo;
    }

    public static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
