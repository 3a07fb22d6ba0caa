/*
 * Grows arrays for callers that keep their own element count. append writes the element at index
 * curNum, first copying the used prefix into a larger array when the current one is full. It
 * returns whichever array now holds the data, so callers must keep the returned reference.
 */
package app.common;

import java.lang.reflect.Array;

final class ArrayUtils2 {

    private ArrayUtils2() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] append(T[] array, int curNum, T element) {
        assert curNum <= array.length;

        if (curNum + 1 > array.length) {
            // Reflection keeps the runtime component type, so a full String[] grows into a
            // String[] rather than an Object[].
            T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), idealCapacity(curNum));
            System.arraycopy(array, 0, newArray, 0, curNum);
            array = newArray;
        }
        array[curNum] = element;

        return array;
    }

    public static int[] append(int[] array, int curNum, int element) {
        assert curNum <= array.length;

        if (curNum + 1 > array.length) {
            int[] newArray = new int[idealCapacity(curNum)];
            System.arraycopy(array, 0, newArray, 0, curNum);
            array = newArray;
        }
        array[curNum] = element;

        return array;
    }

    public static int idealCapacity(int need) {
        // Callers pass curNum, which equals the old length when full: a full array of length 8
        // grows to 16, and an empty length-0 array grows to 8.
        return need <= 4 ? 8 : need * 2;
    }


}
