package app.common;

import java.util.ConcurrentModificationException;
import java.util.Map;

/**
 * Key/value map backed by a sorted array of key hash codes and an Object array of
 * interleaved keys and values. Lookups use a binary search on the hash codes.
 *
 * <p>Backing arrays of 4 and 8 entries are pooled and reused, and the arrays shrink
 * as items are removed.</p>
 */
public class ArrayMap2<K, V> {

    /**
     * Each pool is a linked list of spare arrays: slot 0 holds the next pooled array and slot 1
     * its hashes. Each pool holds at most 10 and is guarded by the class lock.
     */
    static Object[] pool4;
    static int pool4Size;
    static Object[] pool8;
    static int pool8Size;
    /**
     * hashes[0..size) is sorted ascending. The key of entry i sits at array[2i] and its value at
     * array[2i+1]. Slots past 2*size are null.
     */
    int[] hashes;
    Object[] array;
    int size;

    /**
     * Create a new empty ArrayMap.  The default capacity of an array map is 0, and
     * will grow once items are added to it.
     */
    public ArrayMap2() {
        this.hashes = ArrayUtils.EMPTY_INTS;
        this.array = ArrayUtils.EMPTY_OBJECTS;
        this.size = 0;
    }

    /**
     * Create a new ArrayMap with a given initial capacity.
     */
    public ArrayMap2(int capacity) {
        // A capacity of 0 shares the empty arrays and allocates nothing.
        if (capacity == 0) {
            this.hashes = ArrayUtils.EMPTY_INTS;
            this.array = ArrayUtils.EMPTY_OBJECTS;
        } else {
            this.allocArrays(capacity);
        }
        this.size = 0;
    }

    /**
     * Entries of the given map are copied into this one. Null yields an empty map.
     */
    public ArrayMap2(ArrayMap2<K, V> copyTo) {
        this();
        if (copyTo != null) {
            this.putAll(copyTo);
        }
    }

    /**
     * An out-of-range read means the arrays changed during the search, so it is reported as
     * ConcurrentModificationException.
     */
    private static int binarySearch(int[] hashes, int N, int hash) {
        try {
            return ArrayUtils.binarySearch(hashes, N, hash);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Returns the key's index, or the bitwise NOT of the insertion point. Distinct keys may share
     * a hash, so the whole run of equal hashes is scanned both ways. A miss inserts after the run:
     * for hashes [3,5,5,7] and a new key hashing to 5, it returns ~3, and put inserts at 3.
     */
    int indexOfKeyWithHash(Object key, int hash) {
        int N = this.size;
        if (N == 0) {
            return -1;
        } else {
            int index = binarySearch(this.hashes, N, hash);
            if (index < 0) {
                return index;
            } else if (key.equals(this.array[index << 1])) {
                return index;
            } else {
                int end;
                for (end = index + 1; end < N && this.hashes[end] == hash; ++end) {
                    if (key.equals(this.array[end << 1])) {
                        return end;
                    }
                }

                --index;

                while (index >= 0 && this.hashes[index] == hash) {
                    if (key.equals(this.array[index << 1])) {
                        return index;
                    }
                    --index;
                }

                return ~end;
            }
        }
    }

    /**
     * Index of the null key, or a negative value if it is absent.
     */
    int indexOfNull() {
        // The null key is stored under hash 0. Non-null keys can also hash to 0, so the run of
        // zeros is scanned as in indexOfKeyWithHash.
        int N = this.size;
        if (N == 0) {
            return -1;
        } else {
            int index = binarySearch(this.hashes, N, 0);
            if (index < 0) {
                return index;
            } else if (null == this.array[index << 1]) {
                return index;
            } else {
                int end;
                for (end = index + 1; end < N && this.hashes[end] == 0; ++end) {
                    if (null == this.array[end << 1]) {
                        return end;
                    }
                }

                --index;

                while (index >= 0 && this.hashes[index] == 0) {
                    if (null == this.array[index << 1]) {
                        return index;
                    }
                    --index;
                }

                return ~end;
            }
        }
    }

    /**
     * Only sizes 4 and 8 are taken from the pools. A popped array has its link slots 0 and 1
     * cleared before use. Any other size is freshly allocated.
     */
    private void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayMap2.class) {
                if (pool8 != null) {
                    this.array = pool8;
                    pool8 = (Object[]) this.array[0];
                    this.hashes = (int[]) this.array[1];
                    this.array[1] = this.array[0] = null;
                    --pool8Size;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap2.class) {
                if (pool4 != null) {
                    this.array = pool4;
                    pool4 = (Object[]) this.array[0];
                    this.hashes = (int[]) this.array[1];
                    this.array[1] = this.array[0] = null;
                    --pool4Size;
                    return;
                }
            }
        }

        this.hashes = new int[size];
        this.array = new Object[size << 1];
    }

    /**
     * Only arrays whose hashes length is 4 or 8 are kept, up to 10 per pool; others are dropped.
     * Slots from 2 up to 2*size-1 are cleared, and slots 0 and 1 become the pool links.
     */
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        int i;
        if (hashes.length == 8) {
            synchronized (ArrayMap2.class) {
                if (pool8Size < 10) {
                    array[0] = pool8;
                    array[1] = hashes;

                    for (i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }

                    pool8 = array;
                    ++pool8Size;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayMap2.class) {
                if (pool4Size < 10) {
                    array[0] = pool4;
                    array[1] = hashes;

                    for (i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }

                    pool4 = array;
                    ++pool4Size;
                }
            }
        }

    }

    /**
     * Make the array map empty.  All storage is released.
     */
    public void clear() {
        // The empty arrays are installed before freeing, so this map never points at pooled
        // arrays.
        if (this.size > 0) {
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            int osize = this.size;
            this.hashes = ArrayUtils.EMPTY_INTS;
            this.array = ArrayUtils.EMPTY_OBJECTS;
            this.size = 0;
            freeArrays(ohashes, oarray, osize);
        }

        // A size changed by another thread during clear is reported.
        if (this.size > 0) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Ensure the array map can hold at least <var>minimumCapacity</var>
     * items.
     */
    public void ensureCapacity(int minimumCapacity) {
        int osize = this.size;
        // Only grows, to exactly minimumCapacity; it never shrinks.
        if (this.hashes.length < minimumCapacity) {
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            this.allocArrays(minimumCapacity);
            if (this.size > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, osize);
                System.arraycopy(oarray, 0, this.array, 0, osize << 1);
            }

            freeArrays(ohashes, oarray, osize);
        }

        if (this.size != osize) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Check whether a key exists in the array.
     *
     * @param key The key to search for.
     * @return Returns true if the key exists, else false.
     */
    public boolean containsKey(Object key) {
        return this.indexOf(key) >= 0;
    }

    /**
     * Returns the index of a key in the set.
     *
     * @param key The key to search for.
     * @return Returns the index of the key if it exists, else a negative integer.
     */
    public int indexOf(Object key) {
        return key == null ? this.indexOfNull() : this.indexOfKeyWithHash(key, key.hashCode());
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified value, or -1 if no key maps to it.
     * This is a linear search comparing values with {@code equals}, and
     * it finds only the first matching entry.
     */
    int indexOfValue(Object value) {
        // N counts slots, not entries. Values sit at odd slots, so i >> 1 maps back: slot 5 is
        // entry 2.
        int N = this.size * 2;
        Object[] array = this.array;
        int i;
        if (value == null) {
            for (i = 1; i < N; i += 2) {
                if (array[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (i = 1; i < N; i += 2) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
            }
        }

        return -1;
    }

    /**
     * Check whether a value exists in the array.  This requires a linear search
     * through the entire array.
     *
     * @param value The value to search for.
     * @return Returns true if the value exists, else false.
     */
    public boolean containsValue(Object value) {
        return this.indexOfValue(value) >= 0;
    }

    /**
     * Retrieve a value from the array.
     *
     * @param key The key of the value to retrieve.
     * @return Returns the value associated with the given key,
     * or null if there is no such key.
     */
    public V get(Object key) {
        return this.getOrDefault(key, null);
    }

    /**
     * Returns the value for the given key, or {@code defaultValue} if there is no mapping for the
     * key.
     */
    public V getOrDefault(Object key, V defaultValue) {
        int index = this.indexOf(key);
        // defaultValue is returned only when the key is absent; a key mapped to null yields null.
        return (V) (index >= 0 ? this.array[(index << 1) + 1] : defaultValue);
    }

    /**
     * Return the key at the given index in the array.
     *
     * @param index The desired index, must be between 0 and {@link #size()}-1.
     * @return Returns the key stored at the given index.
     */
    public K keyAt(int index) {
        return (K) this.array[index << 1];
    }

    /**
     * Return the value at the given index in the array.
     *
     * @param index The desired index, must be between 0 and {@link #size()}-1.
     * @return Returns the value stored at the given index.
     */
    public V valueAt(int index) {
        return (V) this.array[(index << 1) + 1];
    }

    /**
     * Set the value at a given index in the array.
     *
     * @param index The desired index, must be between 0 and {@link #size()}-1.
     * @param value The new value to store at this index.
     * @return Returns the previous value at the given index.
     */
    public V setValueAt(int index, V value) {
        index = (index << 1) + 1;
        Object old = this.array[index];
        this.array[index] = value;
        return (V) old;
    }

    /**
     * Return true if the array map contains no items.
     */
    public boolean isEmpty() {
        return this.size <= 0;
    }

    /**
     * Add a new value to the array map.
     *
     * @param key   The key under which to store the value; may be null. If
     *              this key already exists in the array, its value will be replaced.
     * @param value The value to store for the given key.
     * @return Returns the old value that was stored for the given key, or null if there
     * was no such key.
     */
    public V put(K key, V value) {
        int osize = this.size;
        int index1;
        int hash;
        if (key == null) {
            hash = 0;
            index1 = this.indexOfNull();
        } else {
            hash = key.hashCode();
            index1 = this.indexOfKeyWithHash(key, hash);
        }

        int index;
        if (index1 >= 0) {
            index = (index1 << 1) + 1;
            Object old = this.array[index];
            this.array[index] = value;
            return (V) old;
        } else {
            index = ~index1;
            // Growth is 0-3 entries to 4, 4-7 to 8, and from 8 on by 1.5x: 8 becomes 12, 12
            // becomes 18.
            if (osize >= this.hashes.length) {
                int n = 4;
                if (osize >= 8) {
                    n = (osize >> 1) + osize;
                } else if (osize >= 4) {
                    n = 8;
                }

                int[] ohashes = this.hashes;
                Object[] oarray = this.array;
                this.allocArrays(n);
                // allocArrays may lock the class, so the size is rechecked before copying.
                if (osize != this.size) {
                    throw new ConcurrentModificationException();
                }

                if (this.hashes.length > 0) {
                    System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
                    System.arraycopy(oarray, 0, this.array, 0, oarray.length);
                }

                freeArrays(ohashes, oarray, osize);
            }

            // Shifts the tail right by one entry, which is two slots in array, to open the
            // insertion point.
            if (index < osize) {
                System.arraycopy(this.hashes, index, this.hashes, index + 1, osize - index);
                System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.size - index << 1);
            }

            // Rechecks size and bounds before writing, so a concurrent change throws instead of
            // corrupting the order.
            if (osize == this.size && index < this.hashes.length) {
                this.hashes[index] = hash;
                this.array[index << 1] = key;
                this.array[(index << 1) + 1] = value;
                ++this.size;
                return null;
            } else {
                throw new ConcurrentModificationException();
            }
        }
    }

    /**
     * Perform a {@link #put(Object, Object)} of all key/value pairs in <var>array</var>
     *
     * @param array The array whose contents are to be retrieved.
     */
    public void putAll(ArrayMap2<? extends K, ? extends V> array) {
        int N = array.size;
        this.ensureCapacity(this.size + N);
        int i;
        // Into an empty map the source arrays are copied as they stand, since their order is
        // already sorted. Otherwise each put keeps hashes sorted. ensureCapacity above guarantees
        // room.
        if (this.size == 0) {
            if (N > 0) {
                System.arraycopy(array.hashes, 0, this.hashes, 0, N);
                System.arraycopy(array.array, 0, this.array, 0, N << 1);
                this.size = N;
            }

        } else {
            for (i = 0; i < N; ++i) {
                this.put(array.keyAt(i), array.valueAt(i));
            }

        }
    }

    /**
     * If the specified key has no value or is mapped to null,
     * associate it with the given value; otherwise return the current value.
     */
    public V putIfAbsent(K key, V value) {
        // A key mapped to null counts as absent and is overwritten.
        Object mapValue = this.get(key);
        return (V) (mapValue == null ? this.put(key, value) : mapValue);
    }

    /**
     * Remove an existing key from the array map.
     *
     * @param key The key of the mapping to remove.
     * @return Returns the value that was stored under the key, or null if there
     * was no such key.
     */
    public V remove(Object key) {
        int index = this.indexOf(key);
        return index >= 0 ? this.removeAt(index) : null;
    }

    /**
     * Remove an existing key from the array map only if it is currently mapped to value.
     *
     * @param key   The key of the mapping to remove.
     * @param value The value expected to be mapped to the key.
     * @return Returns true if the mapping was removed.
     */
    public boolean remove(Object key, Object value) {
        int index = this.indexOf(key);
        if (index >= 0) {
            Object mapValue = this.valueAt(index);
            // A null expected value matches a null stored value.
            if (value == mapValue || value != null && value.equals(mapValue)) {
                this.removeAt(index);
                return true;
            }
        }

        return false;
    }

    /**
     * Remove the key/value mapping at the given index.
     *
     * @param index The desired index, must be between 0 and {@link #size()}-1.
     * @return Returns the value that was stored at this index.
     */
    public V removeAt(int index) {
        Object old = this.array[(index << 1) + 1];
        int osize = this.size;
        int nsize;
        // Removing the last entry returns the arrays to the pool and switches to the shared empty
        // arrays.
        if (osize <= 1) {
            freeArrays(this.hashes, this.array, osize);
            this.hashes = ArrayUtils.EMPTY_INTS;
            this.array = ArrayUtils.EMPTY_OBJECTS;
            nsize = 0;
        } else {
            nsize = osize - 1;
            // Shrinks when capacity exceeds 8 and under a third is used. The new size is 1.5x
            // osize with a minimum of 8: capacity 30 with osize 9 becomes 13. The removed entry is
            // skipped while copying.
            if (this.hashes.length > 8 && osize < this.hashes.length / 3) {
                int n = osize > 8 ? osize + (osize >> 1) : 8;
                int[] ohashes = this.hashes;
                Object[] oarray = this.array;
                this.allocArrays(n);
                if (osize != this.size) {
                    throw new ConcurrentModificationException();
                }

                if (index > 0) {
                    System.arraycopy(ohashes, 0, this.hashes, 0, index);
                    System.arraycopy(oarray, 0, this.array, 0, index << 1);
                }

                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, this.hashes, index, nsize - index);
                    System.arraycopy(oarray, index + 1 << 1, this.array, index << 1, nsize - index << 1);
                }
            } else {
                if (index < nsize) {
                    System.arraycopy(this.hashes, index + 1, this.hashes, index, nsize - index);
                    System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, nsize - index << 1);
                }

                // Clears the vacated last pair so the slots past 2*size stay null, as freeArrays
                // expects.
                this.array[nsize << 1] = null;
                this.array[(nsize << 1) + 1] = null;
            }
        }

        // A size changed by another thread during removal is reported instead of being
        // overwritten.
        if (osize != this.size) {
            throw new ConcurrentModificationException();
        } else {
            this.size = nsize;
            return (V) old;
        }
    }

    /**
     * Replace a key/value mapping in this array map.
     *
     * @param key   Key to find.
     * @param value New value to replace with if <var>key</var> is found.
     * @return Returns the original mapped value that was replaced, or null if
     * there was no mapping for <var>key</var>.
     */
    public V replace(K key, V value) {
        int index = this.indexOf(key);
        return index >= 0 ? this.setValueAt(index, value) : null;
    }

    /**
     * Replace a key/value mapping in this array map if it is currently mapped to oldValue.
     *
     * @param key      Key to find.
     * @param oldValue Value expected to be mapped to the key.
     * @param newValue New value to replace with if <var>key</var> is found.
     * @return Returns true if the value was replaced.
     */
    public boolean replace(K key, V oldValue, V newValue) {
        int index = this.indexOf(key);
        if (index >= 0) {
            Object mapValue = this.valueAt(index);
            if (mapValue == oldValue || oldValue != null && oldValue.equals(mapValue)) {
                this.setValueAt(index, newValue);
                return true;
            }
        }

        return false;
    }

    /**
     * Return the number of items in this array map.
     */
    public int size() {
        return this.size;
    }

    /**
     * Returns false if the object is neither an ArrayMap2 nor a {@link Map}, or
     * if the maps have different sizes. Otherwise, for each key in this map,
     * values of both maps are compared. If the values for any key are not
     * equal, the method returns false, otherwise it returns true.
     */
    @Override
    public boolean equals(Object object) {
        // Compares against another ArrayMap2 or any Map. A null value matches only if the other
        // map contains the key. An NPE or ClassCastException from the other map counts as not
        // equal.
        if (this == object) {
            return true;
        } else if (object instanceof ArrayMap2) {
            ArrayMap2 otherMap = (ArrayMap2) object;
            if (this.size() != otherMap.size()) {
                return false;
            } else {
                int i = 0;

                try {
                    for (; i < this.size; ++i) {
                        K key = this.keyAt(i);
                        V mine = this.valueAt(i);
                        Object theirs = otherMap.get(key);
                        if (mine == null) {
                            if (theirs != null || !otherMap.containsKey(key)) {
                                return false;
                            }
                        } else if (!mine.equals(theirs)) {
                            return false;
                        }
                    }

                    return true;
                } catch (NullPointerException e) {
                    return false;
                } catch (ClassCastException e) {
                    return false;
                }
            }
        } else if (object instanceof Map) {
            Map otherMap = (Map) object;
            if (this.size() != otherMap.size()) {
                return false;
            } else {
                int i = 0;

                try {
                    for (; i < this.size; ++i) {
                        K key = this.keyAt(i);
                        V mine = this.valueAt(i);
                        Object theirs = otherMap.get(key);
                        if (mine == null) {
                            if (theirs != null || !otherMap.containsKey(key)) {
                                return false;
                            }
                        } else if (!mine.equals(theirs)) {
                            return false;
                        }
                    }

                    return true;
                } catch (NullPointerException e) {
                    return false;
                } catch (ClassCastException e) {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Sums, over all entries, the key hash code XORed with the value's hash code.
     */
    @Override
    public int hashCode() {
        // Uses the stored hashes, which are 0 for a null key. Summing makes the result independent
        // of entry order.
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int result = 0;
        int i = 0;

        for (int v = 1; i < this.size; ++i) {
            Object value = array[v];
            result += hashes[i] ^ (value == null ? 0 : value.hashCode());
            v += 2;
        }

        return result;
    }

    /**
     * Composes a string by iterating over the mappings. If
     * this map contains itself as a key or a value, the string "(this Map)"
     * will appear in its place.
     */
    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "{}";
        } else {
            // Initial capacity assumes about 28 characters per entry.
            StringBuilder buffer = new StringBuilder(this.size * 28);
            buffer.append('{');

            for (int i = 0; i < this.size; ++i) {
                if (i > 0) {
                    buffer.append(", ");
                }

                K key = this.keyAt(i);
                // The identity check stops infinite recursion when the map contains itself.
                if (key != this) {
                    buffer.append(key);
                } else {
                    buffer.append("(this Map)");
                }

                buffer.append('=');
                V value = this.valueAt(i);
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
    }
}
