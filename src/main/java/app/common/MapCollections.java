/*
 * Supplies Map-style `keySet`, `values` and `entrySet` views over a store that a subclass exposes
 * by index. The subclass provides count, lookup, read and write at an index, removal, insertion
 * and clearing through abstract methods; column 0 is keys and column 1 is values. Each view is
 * created on first request and then reused. Views hold no data of their own, so they read and
 * change the subclass's store directly. Iterators take the entry count when created and adjust it
 * only for their own removals. Key and value views reject adding. The entry set accepts `addAll`
 * through `putEntry` but rejects removal and array conversion.
 */
package app.common;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

abstract class MapCollections<K, V> {
    /**
     * Each view is created lazily and reused. Being inner classes, they read the outer store
     * directly.
     */
    MapCollections.EntrySetView entrySet;
    MapCollections.KeySetView keySet;
    MapCollections.ValuesView values;

    /**
     * Stops at the first key missing from the map. An empty collection yields true.
     */
    public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> cs) {
        Iterator ks = cs.iterator();

        Object k;
        do {
            if(!ks.hasNext()) {
                return true;
            }

            k = ks.next();
        } while(map.containsKey(k));

        return false;
    }

    /**
     * Reports a change by comparing sizes, so keys that are absent or listed twice do no harm.
     */
    public static <K, V> boolean removeAllKeys(Map<K, V> map, Collection<?> cs) {
        int size = map.size();
        Iterator ks = cs.iterator();

        while(ks.hasNext()) {
            map.remove(ks.next());
        }

        return size != map.size();
    }

    /**
     * Removes through the map's own key-set iterator, so this relies on that iterator supporting
     * `remove`.
     */
    public static <K, V> boolean retainAllKeys(Map<K, V> map, Collection<?> cs) {
        int size = map.size();
        Iterator ks = map.keySet().iterator();

        while(ks.hasNext()) {
            if(!cs.contains(ks.next())) {
                ks.remove();
            }
        }

        return size != map.size();
    }

    /**
     * `offset` selects the column: 0 gives keys, 1 gives values.
     */
    public Object[] toColumnArray(int offset) {
        int N = getCount();
        Object result[] = new Object[N];
        for (int i = 0; i < N; ++i) {
            result[i] = columnValue(i, offset);
        }
        return result;
    }

    /**
     * Keeps the `Collection.toArray(T[])` rules: a too-small array is replaced by a new one of the
     * same component type, and a larger one gets null just after the last element. Example: length
     * 5 with 3 entries fills slots 0 to 2, sets slot 3 to null and leaves slot 4 unchanged.
     */
    public <T> T[] toColumnArray(T[] array, int offset) {
        int N = getCount();
        if (array.length < N) {
            @SuppressWarnings("unchecked") T[] newArray
                    = (T[]) Array.newInstance(array.getClass().getComponentType(), N);
            array = newArray;
        }
        for (int i = 0; i < N; ++i) {
            array[i] = (T) columnValue(i, offset);
        }
        if (array.length > N) {
            array[N] = null;
        }
        return array;
    }

    /**
     * Equal when the sizes match and every element of `object` is contained. If `containsAll`
     * throws a null-pointer or class-cast exception, the sets count as not equal.
     */
    public static <T> boolean equalsSet(Set<T> set, Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set<?> s = (Set<?>) object;
            try {
                return set.size() == s.size() && set.containsAll(s);
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
        }
        return false;
    }

    public Set<Map.Entry<K, V>> entrySet() {
        if (entrySet == null) {
            entrySet = new EntrySetView();
        }
        return entrySet;
    }

    public Set<K> keySet() {
        if (keySet == null) {
            keySet = new KeySetView();
        }
        return keySet;
    }

    public Collection<V> values() {
        if (values == null) {
            values = new ValuesView();
        }
        return values;
    }

    protected abstract int getCount();

    /**
     * Callers treat a negative result as "not present".
     */
    protected abstract int indexOfKey(Object key);

    // Column 0 holds keys, column 1 holds values.
    protected abstract Object columnValue(int index, int column);

    /**
     * `EntryCursor.setValue` returns this result directly, so under the `Map.Entry` contract it
     * should be the previous value.
     */
    protected abstract V setColumnValue(int index, V value);

    /**
     * Callers assume later entries shift down one index after a removal. The bulk-removal loops
     * and both iterators step back to revisit the slot.
     */
    protected abstract void removeAt(int index);

    /**
     * Used only by the entry set's `addAll`, which detects a change from the count alone.
     */
    protected abstract void putEntry(K key, V value);

    protected abstract int indexOfValue(Object value);

    /**
     * Only the key set's `containsAll`, `removeAll` and `retainAll` use this; they go through the
     * map rather than the index methods.
     */
    protected abstract Map<K, V> backingMap();

    protected abstract void clearAll();

    /**
     * Live view of column 1. It supports lookup and removal but rejects adding.
     */
    final class ValuesView implements Collection<V> {
        ValuesView() {
        }

        public boolean add(V object) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            MapCollections.this.clearAll();
        }

        /**
         * Finds the value through `indexOfValue`, so what counts as equal is up to the subclass.
         */
        public boolean contains(Object object) {
            return MapCollections.this.indexOfValue(object) >= 0;
        }

        public boolean containsAll(Collection<?> collection) {
            Iterator<?> elements = collection.iterator();

            Object o;
            do {
                if (!elements.hasNext()) {
                    return true;
                }

                o = elements.next();
            } while (this.contains(o));

            return false;
        }

        public boolean isEmpty() {
            return MapCollections.this.getCount() == 0;
        }

        public Iterator<V> iterator() {
            return new MapCollections.ColumnIterator(1);
        }

        public boolean remove(Object object) {
            // Only the first entry holding this value is removed, even when several keys share it.
            int index = MapCollections.this.indexOfValue(object);
            if (index >= 0) {
                MapCollections.this.removeAt(index);
                return true;
            } else {
                return false;
            }
        }

        /**
         * After each `removeAt`, `i` and `size` step back so the entry shifted into slot `i` is
         * checked next. Example: [a, b, c] with {a, b}: a goes, b moves to slot 0 and goes, c is
         * kept, and the result is true.
         */
        public boolean removeAll(Collection<?> collection) {
            int count = 0;
            int size = MapCollections.this.getCount();

            for (int i = 0; i < size; ++i) {
                if (collection.contains(MapCollections.this.columnValue(i, 1))) {
                    MapCollections.this.removeAt(i);
                    --i;
                    --size;
                    ++count;
                }
            }

            return count > 0;
        }

        /**
         * Same step-back scan as `removeAll`, but it removes values the collection does not
         * contain.
         */
        public boolean retainAll(Collection<?> collection) {
            int count = 0;
            int size = MapCollections.this.getCount();

            for (int i = 0; i < size; ++i) {
                if (!collection.contains(MapCollections.this.columnValue(i, 1))) {
                    MapCollections.this.removeAt(i);
                    --i;
                    --size;
                    ++count;
                }
            }

            return count > 0;
        }

        public int size() {
            return MapCollections.this.getCount();
        }

        public Object[] toArray() {
            return MapCollections.this.toColumnArray(1);
        }

        public <T> T[] toArray(T[] array) {
            return MapCollections.this.toColumnArray(array, 1);
        }
    }

    /**
     * `end` is fixed when the iterator is created. Changes made through other paths during
     * iteration are not reflected in it.
     */
    final class ColumnIterator<T> implements Iterator<T> {
        final int column;
        int index;
        int end;
        boolean canRemove = false;

        ColumnIterator(int columnIndex) {
            this.column = columnIndex;
            this.end = MapCollections.this.getCount();
        }

        public boolean hasNext() {
            return this.index < this.end;
        }

        public T next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                Object res = MapCollections.this.columnValue(this.index, this.column);
                ++this.index;
                this.canRemove = true;
                return (T) res;
            }
        }

        /**
         * Steps `index` back before removing, so the element that shifts into this slot is
         * returned next. Only one remove is allowed per `next`.
         */
        public void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            } else {
                --this.index;
                --this.end;
                this.canRemove = false;
                MapCollections.this.removeAt(this.index);
            }
        }
    }

    /**
     * Live view of column 0. Lookups use `indexOfKey`, while bulk operations go through
     * `backingMap`.
     */
    final class KeySetView implements Set<K> {
        KeySetView() {
        }

        public boolean add(K object) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            MapCollections.this.clearAll();
        }

        public boolean contains(Object object) {
            return MapCollections.this.indexOfKey(object) >= 0;
        }

        public boolean containsAll(Collection<?> collection) {
            return MapCollections.containsAllKeys(MapCollections.this.backingMap(), collection);
        }

        public boolean isEmpty() {
            return MapCollections.this.getCount() == 0;
        }

        public Iterator<K> iterator() {
            return new MapCollections.ColumnIterator(0);
        }

        public boolean remove(Object object) {
            int index = MapCollections.this.indexOfKey(object);
            if (index >= 0) {
                MapCollections.this.removeAt(index);
                return true;
            } else {
                return false;
            }
        }

        public boolean removeAll(Collection<?> collection) {
            return MapCollections.removeAllKeys(MapCollections.this.backingMap(), collection);
        }

        public boolean retainAll(Collection<?> collection) {
            return MapCollections.retainAllKeys(MapCollections.this.backingMap(), collection);
        }

        public int size() {
            return MapCollections.this.getCount();
        }

        public Object[] toArray() {
            return MapCollections.this.toColumnArray(0);
        }

        public <T> T[] toArray(T[] array) {
            return MapCollections.this.toColumnArray(array, 0);
        }

        public boolean equals(Object object) {
            return MapCollections.equalsSet(this, object);
        }

        /**
         * Sums key hashes with null counted as 0, as the `Set` contract asks.
         */
        public int hashCode() {
            int result = 0;

            for (int i = MapCollections.this.getCount() - 1; i >= 0; --i) {
                Object obj = MapCollections.this.columnValue(i, 0);
                result += obj == null ? 0 : obj.hashCode();
            }

            return result;
        }
    }

    // Iterator that also serves as the entry at its current position.
    final class EntryCursor implements Iterator, Map.Entry<K, V> {
        /**
         * Starts before the first entry, because `nextEntry` increments before returning.
         */
        int index = -1;
        /**
         * Last valid index, so `hasNext` needs `index` to be strictly less than it. With 3 entries
         * it is 2, and three calls to `next` succeed.
         */
        int endIndex = MapCollections.this.getCount() - 1;
        boolean canRemove = false;

        EntryCursor() {
        }

        public Object next() {
            return this.nextEntry();
        }

        public boolean hasNext() {
            return this.index < this.endIndex;
        }

        /**
         * Returns the cursor itself as the entry. Reading it later reflects wherever the cursor
         * has moved, so entries cannot be kept past the next call.
         */
        public Map.Entry<K, V> nextEntry() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                ++this.index;
                this.canRemove = true;
                return this;
            }
        }

        /**
         * Removes first and then steps back, so the entry that shifts into this slot is visited
         * next.
         */
        public void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            } else {
                MapCollections.this.removeAt(this.index);
                --this.index;
                --this.endIndex;
                this.canRemove = false;
            }
        }

        /**
         * Entry access is valid only between a `next` and a `remove`. Before the first `next` or
         * after a removal it throws.
         */
        public K getKey() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                return (K) MapCollections.this.columnValue(this.index, 0);
            }
        }

        public V getValue() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                return (V) MapCollections.this.columnValue(this.index, 1);
            }
        }

        public V setValue(V object) {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                return MapCollections.this.setColumnValue(this.index, object);
            }
        }

        public boolean equals(Object object) {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else if (!(object instanceof Map.Entry)) {
                return false;
            } else {
                Map.Entry<?, ?> entry = (Map.Entry) object;
                // Compares key and value column by column with `ArrayUtils.equal`.
                return ArrayUtils.equal(entry.getKey(), MapCollections.this.columnValue(this.index, 0)) && ArrayUtils.equal(entry.getValue(), MapCollections.this.columnValue(this.index, 1));
            }
        }

        public int hashCode() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                Object key = MapCollections.this.columnValue(this.index, 0);
                Object value = MapCollections.this.columnValue(this.index, 1);
                // Key hash XOR value hash, with null counted as 0, as `Map.Entry` requires.
                return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
            }
        }

        public String toString() {
            return this.getKey() + "=" + this.getValue();
        }
    }

    /**
     * Live set of entries. `add`, `remove`, `removeAll`, `retainAll` and both `toArray` forms
     * throw, but `addAll` inserts through `putEntry`.
     */
    final class EntrySetView implements Set {
        EntrySetView() {
        }

        public boolean add(Object object) {
            return this.addEntry((Map.Entry) object);
        }

        public boolean addEntry(Map.Entry<K, V> entry) {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns true only when the count changed. An entry whose key already exists therefore
         * counts as no change even if `putEntry` replaced its value.
         */
        public boolean addAll(Collection collection) {
            int oldSize = MapCollections.this.getCount();
            Iterator<Map.Entry> it = collection.iterator();

            while (it.hasNext()) {
                Map.Entry entry = it.next();
                MapCollections.this.putEntry((K) entry.getKey(), (V) entry.getValue());
            }

            return oldSize != MapCollections.this.getCount();
        }

        public void clear() {
            MapCollections.this.clearAll();
        }

        /**
         * Looks up the key first, then requires the stored value to equal the entry's value.
         */
        public boolean contains(Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            } else {
                Map.Entry entry = (Map.Entry) object;
                int index = MapCollections.this.indexOfKey(entry.getKey());
                if (index < 0) {
                    return false;
                } else {
                    return ArrayUtils.equal(MapCollections.this.columnValue(index, 1), entry.getValue());
                }
            }
        }

        public boolean containsAll(Collection collection) {
            Iterator elements = collection.iterator();

            Object o;
            do {
                if (!elements.hasNext()) {
                    return true;
                }

                o = elements.next();
            } while (this.contains(o));

            return false;
        }

        public boolean isEmpty() {
            return MapCollections.this.getCount() == 0;
        }

        public Iterator<Map.Entry<K, V>> iterator() {
            return new MapCollections.EntryCursor();
        }

        public boolean remove(Object object) {
            throw new UnsupportedOperationException();
        }

        public boolean removeAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        public boolean retainAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            return MapCollections.this.getCount();
        }

        public Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        public Object[] toArray(Object[] array) {
            throw new UnsupportedOperationException();
        }

        public boolean equals(Object object) {
            return MapCollections.equalsSet(this, object);
        }

        /**
         * Sums each entry's key-XOR-value hash, matching the hash of an equal `Set` of entries.
         */
        public int hashCode() {
            int result = 0;

            for (int i = MapCollections.this.getCount() - 1; i >= 0; --i) {
                Object key = MapCollections.this.columnValue(i, 0);
                Object value = MapCollections.this.columnValue(i, 1);
                result += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
            }

            return result;
        }
    }
}
