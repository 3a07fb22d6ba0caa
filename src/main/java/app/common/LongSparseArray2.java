/*
 * A map from long keys to objects, stored in two parallel arrays kept sorted by key and searched
 * by binary search over the first mSize entries. Deleting an entry does not shift the arrays: it
 * marks the slot with the DELETED sentinel and sets mGarbage. gc later squeezes the marked slots
 * out, before index-based reads, size and growth. Marked slots keep their keys, so the key order
 * the binary search depends on holds at all times. copy clones both arrays, but the stored values
 * themselves are shared.
 */
package app.common;

public class LongSparseArray2<E> implements Cloneable {
    /**
     * A private sentinel compared by identity, so no value a caller stores can be mistaken for it.
     */
    private static final Object DELETED = new Object();
    /**
     * True when marked slots may lie within the first mSize entries. Index-based methods compact
     * first so that indices count live entries only.
     */
    private boolean mGarbage = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Creates a new LongSparseArray containing no mappings.
     */
    public LongSparseArray2() {
        this(10);
    }

    /**
     * Creates a new LongSparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * sparse array will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public LongSparseArray2(int initialCapacity) {
        // A capacity of 0 shares the empty arrays from ArrayUtils; the first insert that needs
        // room grows them.
        if (initialCapacity == 0) {
            mKeys = ArrayUtils.EMPTY_LONGS;
            mValues = ArrayUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayUtils.idealLongArraySize(initialCapacity);
            mKeys = new long[initialCapacity];
            mValues = new Object[initialCapacity];
        }
    }

    public LongSparseArray2<E> copy() {
        try {
            // super.clone copies mSize and mGarbage. The two arrays are cloned so the copy's
            // structure is independent, while the values are shared.
            LongSparseArray2<E> clone = (LongSparseArray2<E>) super.clone();
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            // Not reachable, since the class implements Cloneable.
            throw new AssertionError(cnse);
        }
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(long key) {
        return get(key, null);
    }

    public E get(long key, E valueIfKeyNotFound) {
        // A key that is not found (negative index) and a key whose slot is marked deleted both
        // return the default.
        int i = ArrayUtils.binarySearch(mKeys, mSize, key);
        if (i < 0 || mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) mValues[i];
        }
    }

    @Deprecated
    public void remove(long key) {
        delete(key);
    }

    public void delete(long key) {
        // The key stays in place and mSize is unchanged until gc runs.
        int i = ArrayUtils.binarySearch(mKeys, mSize, key);
        if (i >= 0) {
            if (mValues[i] != DELETED) {
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    public void removeAt(int index) {
        // The index is a raw slot position; no gc runs first, so it can differ from the compacted
        // indices that keyAt uses.
        if (mValues[index] != DELETED) {
            mValues[index] = DELETED;
            mGarbage = true;
        }
    }

    /**
     * Moves the live entries down in order and nulls each vacated value slot. Example: keys [1, 3,
     * 5] with 3 deleted become [1, 5] and mSize becomes 2.
     */
    private void gc() {

        int n = mSize;
        int o = 0;
        long[] keys = mKeys;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        mGarbage = false;
        mSize = o;
    }

    public void put(long key, E value) {
        int i = ArrayUtils.binarySearch(mKeys, mSize, key);
        if (i >= 0) {
            mValues[i] = value;
        } else {
            // ~i turns a missing-key result into the insertion point.
            i = ~i;
            // A marked slot at the insertion point is reused with no shifting. Example: keys [2,
            // 4, 6] with 4 deleted; put(3) finds insertion point 1, which is marked, so the result
            // is [2, 3, 6].
            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // Compacting is tried only when the arrays are full. It shifts indices, so the
            // insertion point is searched again.
            if (mGarbage && mSize >= mKeys.length) {
                gc();
                i = ~ArrayUtils.binarySearch(mKeys, mSize, key);
            }
            if (mSize >= mKeys.length) {
                // The arrays grow to ArrayUtils.idealLongArraySize(mSize + 1), copying the old
                // contents.
                int n = ArrayUtils.idealLongArraySize(mSize + 1);
                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);
                mKeys = nkeys;
                mValues = nvalues;
            }
            // Shifts the tail one place right to open slot i.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }
            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }

    public int size() {
        // Compacts first so that deleted entries are not counted.
        if (mGarbage) {
            gc();
        }

        return mSize;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public long keyAt(int index) {
        if (mGarbage) {
            gc();
        }

        // index is a position in compacted order and must be below size().
        return mKeys[index];
    }

    public E valueAt(int index) {
        if (mGarbage) {
            gc();
        }

        return (E) mValues[index];
    }

    public int indexOfKey(long key) {
        if (mGarbage) {
            gc();
        }

        return ArrayUtils.binarySearch(mKeys, mSize, key);
    }

    public boolean containsKey(long key) {
        return indexOfKey(key) >= 0;
    }

    /**
     * Values are nulled to drop references; the keys and the capacity stay as they are.
     */
    public void clear() {
        int n = mSize;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        mSize = 0;
        mGarbage = false;
    }

    public void append(long key, E value) {
        // The fast path applies only when the key is larger than the last stored key. Smaller or
        // equal keys go through put, which keeps the order and replaces duplicates.
        if (mSize != 0 && key <= mKeys[mSize - 1]) {
            put(key, value);
            return;
        }
        // Compaction happens here only when the arrays are full.
        if (mGarbage && mSize >= mKeys.length) {
            gc();
        }

        int pos = mSize;
        if (pos >= mKeys.length) {
            int n = ArrayUtils.idealLongArraySize(pos + 1);
            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
            System.arraycopy(mValues, 0, nvalues, 0, mValues.length);
            mKeys = nkeys;
            mValues = nvalues;
        }
        mKeys[pos] = key;
        mValues[pos] = value;
        mSize = pos + 1;
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }

        // Starting capacity assumes about 28 characters per entry.
        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A value that is the map itself is written as a placeholder to avoid infinite
            // recursion.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    private long[] mKeys;
    private Object[] mValues;
    private int mSize;
}
