/*
 * Map whose values live in per-key LazyValue holders. A holder is created on the first get or put
 * for a key, under a lock on the map itself, so a reader and a writer of one key share the same
 * holder. Only size, isEmpty, containsKey, get, put, clear and keySet work; the other Map
 * operations throw UnsupportedOperationException.
 */
package com.norbelix.mobile.lbs.report.abtest;

import com.norbelix.mobile.lbs.report.support.LazyValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 条目带loading操作的Map
 */
public final class KeyedValueMap<K,V> implements Map<K,V> {

    final Map<K,LazyValue<V>> cache;

    public KeyedValueMap() {
        this.cache = new HashMap<K,LazyValue<V>>();
    }

    @Override
    public final int size() {
        return cache.size();
    }

    @Override
    public final boolean isEmpty() {
        return cache.isEmpty();
    }

    @Override
    public final boolean containsKey(final Object key) {
        return cache.containsKey(key);
    }
    
    @Override
    public final boolean containsValue(final Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final V get(final Object key) {
        try {
            // A get on an absent key creates an empty holder, so containsKey then returns true and
            // size grows by one. An InterruptedException from LazyValue.get is logged and yields
            // null.
            return entryFor((K)key).get();
        } catch (InterruptedException e) {
            ABTestLog.error(String.format("error get key:%s",key),e);
            return null;
        }
    }

    @Override
    public final V put(final K key, final V value) {
        entryFor(key).set(value);
        // Returns the value just stored, not the previous one.
        return value;
    }

    @Override
    public final V remove(final Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putAll(final Map<? extends K, ? extends V> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        synchronized (this) {
            cache.clear();
        }
    }

    @Override
    public final Set<K> keySet() {
        return cache.keySet();
    }

    @Override
    public final Collection<V> values() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Set<Entry<K, V>> entrySet() {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取某个key对应的条目，不存在时创建
     * @param key key
     * @return 该key的条目
     */
    private LazyValue<V> entryFor(final K key) {
        synchronized (this) {
            LazyValue<V> entry;
            // The check and the insert happen under one lock, so two threads asking for a new key
            // never get two different holders.
            if (!cache.containsKey(key)) {
                entry = new LazyValue<V>();
                cache.put(key,entry);
            } else {
                entry = cache.get(key);
            }
            return entry;
        }
    }

}
