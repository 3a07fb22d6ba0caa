/*
 * Maps int keys to values with two parallel arrays kept sorted by key, so each lookup is a binary
 * search over the first size slots. Removal only marks a slot with the DELETED sentinel and sets
 * garbage; gc later moves the live entries to the front. size, keyAt, valueAt and indexOfKey
 * compact first, so their indices count live entries only. get and delete work on the uncompacted
 * arrays, which stay sorted because marked slots keep their keys; put and append compact only when
 * the arrays are full.
 */
package app.common;

public class IntKeyMap<E>
        implements Cloneable {
    private static final Object DELETED = new Object();
    private boolean garbage = false;
    private int[] keys;
    private Object[] values;
    private int size;

    public Object clone()
            throws CloneNotSupportedException {
        return copy();
    }

    public IntKeyMap() {
        this(10);
    }

    public IntKeyMap(int initialCapacity) {
        // Capacity 0 shares the empty arrays; the first put grows them, because size 0 is >=
        // length 0.
        if (initialCapacity == 0) {
            this.keys = ArrayUtils.EMPTY_INTS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
    }

    public IntKeyMap<E> copy() {
        try {
            IntKeyMap<E> clone = (IntKeyMap) super.clone();
            // The arrays are cloned so that inserts into the copy do not disturb this map; the
            // stored values themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        // A key whose slot holds DELETED counts as absent. For example, after delete(5), get(5, x)
        // returns x.
        if ((i < 0) || (this.values[i] == DELETED)) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[i];
    }

    public void delete(int key) {
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if ((i >= 0) &&
                (this.values[i] != DELETED)) {
            this.values[i] = DELETED;
            this.garbage = true;
        }
    }

    /**
     * Slides each live entry down to the next free index o and nulls its old value slot. For
     * example, keys [1,3,7] with 3 deleted become [1,7] with size 2. Order is kept, so the keys
     * stay sorted.
     */
    private void gc() {
        int n = this.size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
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
        this.garbage = false;
        this.size = o;
    }

    public void put(int key, E value) {
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            this.values[i] = value;
        } else {
            // A miss returns the complement of the insertion point, and flipping all bits recovers
            // it. For keys [2,5,9], putting 7 gives i = 2.
            i ^= 0xFFFFFFFF;
            // If that slot holds a deleted entry, its neighbours still bracket the new key, so the
            // slot can be reused in place without shifting.
            if ((i < this.size) && (this.values[i] == DELETED)) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }
            // Compaction runs only when the arrays are full rather than on every put. It moves
            // entries, so the insertion point has to be searched again.
            if ((this.garbage) && (this.size >= this.keys.length)) {
                gc();

                i = ArrayUtils.binarySearch(this.keys, this.size, key) ^ 0xFFFFFFFF;
            }
            if (this.size >= this.keys.length) {
                int n = ArrayUtils.idealIntArraySize(this.size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }
            // Shifts the tail one slot right to open index i. For keys [2,5,9] and i = 2, the 9
            // moves to index 3.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }
            this.keys[i] = key;
            this.values[i] = value;
            this.size += 1;
        }
    }

    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.size;
    }

    public int keyAt(int index) {
        if (this.garbage) {
            gc();
        }
        return this.keys[index];
    }

    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[index];
    }

    public int indexOfKey(int key) {
        if (this.garbage) {
            gc();
        }
        return ArrayUtils.binarySearch(this.keys, this.size, key);
    }

    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.size = 0;
        this.garbage = false;
    }

    public void append(int key, E value) {
        // The fast path only takes a key above the current last key; any other key goes through
        // put so the order is kept.
        if ((this.size != 0) &&
                (key <= this.keys[(this.size - 1)])) {
            put(key, value);
            return;
        }
        if ((this.garbage) && (this.size >= this.keys.length)) {
            gc();
        }
        int pos = this.size;
        if (pos >= this.keys.length) {
            int n = ArrayUtils.idealIntArraySize(pos + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

            this.keys = nkeys;
            this.values = nvalues;
        }
        this.keys[pos] = key;
        this.values[pos] = value;
        this.size = (pos + 1);
    }

    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored inside itself prints as a label instead of recursing forever.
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
