/*
 * Adapts the array-backed storage inherited from ArrayMap2 to the java.util.Map interface. Entries
 * sit interleaved in one array. A single lazily built MapCollections object turns that array into
 * the entry, key and value views by calling back into this map for counts, lookups, writes and
 * removals. All three views share that object, so they read and change the map itself rather than
 * a separate copy.
 */
package app.common;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends ArrayMap2<K, V> implements Map<K, V> {
    /**
     * Created on first use by getCollectionView and then reused for every later view request.
     */
    MapCollections<K, V> collectionView;

    /**
     * Create a new empty ArrayMap.
     */
    public ArrayMap() {
    }

    /**
     * Create a new ArrayMap with the given initial capacity.
     */
    public ArrayMap(int preallocateSize) {
        super(preallocateSize);
    }

    /**
     * Create a new ArrayMap with the mappings from the given map.
     */
    public ArrayMap(ArrayMap2 sourceMap) {
        super(sourceMap);
    }

    private MapCollections<K, V> getCollectionView() {
        if (collectionView == null) {
            collectionView = new MapCollections<K, V>() {
                @Override
                protected int getCount() {
                    return size;
                }

                @Override
                protected Object columnValue(int index, int column) {
                    // Entry i occupies slots 2i and 2i+1, and column picks within that pair; index
                    // 3 with column 1 reads array[7].
                    return array[(index<<1) +column];
                }

                @Override
                protected int indexOfKey(Object key) {
                    return ArrayMap.this.indexOf(key);
                }

                @Override
                protected int indexOfValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                protected Map<K, V> backingMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void putEntry(K key, V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                protected V setColumnValue(int index, V value) {
                    return setValueAt(index, value);
                }

                @Override
                protected void removeAt(int index) {
                    ArrayMap.this.removeAt(index);
                }

                @Override
                protected void clearAll() {
                    ArrayMap.this.clear();
                }
            };
        }
        return collectionView;
    }

    /**
     * 添加数据
     * @param map 数据集
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Reserves room once for the case where no keys are shared, so the loop below does not
        // grow the array step by step. Keys that are already present are overwritten by put and
        // leave the extra room unused.
        ensureCapacity(size + map.size());
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 包含全部集合
     * @param collection 集合数据
     * @return TRUE 存在
     */
    public boolean containsAll(Collection<?> collection) {
        return MapCollections.containsAllKeys(this, collection);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollectionView().entrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollectionView().keySet();
    }

    @Override
    public Collection<V> values() {
        return getCollectionView().values();
    }

}
