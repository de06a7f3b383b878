/*
 * A map whose values are held through soft references, so the collector may clear them under
 * memory pressure; get and put are synchronized on the map object.
 */
package com.brinofen.sinldo.core.structure;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 值为软引用的 HashMap：内存紧张时值可被回收，此后 get 返回 null。
 */
public class SoftHashMap<K, V> {

	private final HashMap<K, SoftReference<V>> map;

	public SoftHashMap(int initialCapacity) {
		map = new HashMap<K, SoftReference<V>>(initialCapacity);
	}

	public synchronized V get(K key) {
		SoftReference<V> ref = map.get(key);
		V value = ref == null ? null : ref.get();
		// A cleared value is dropped so stale keys do not pile up; a key never put gives a null
		// ref and nothing is removed.
		if (ref != null && value == null) {
			map.remove(key);
		}
		return value;
	}

	public synchronized void put(K key, V value) {
		map.put(key, new SoftReference<V>(value));
	}
}
