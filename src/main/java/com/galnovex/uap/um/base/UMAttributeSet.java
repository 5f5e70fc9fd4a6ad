/*
 * Map of string attributes backed by a HashMap, with pop as its main extra. Popping removes a key
 * and records its value in a separate origin map, so a consumer can take the attributes it handles
 * and leave the rest for others. Every other Map method acts only on the live set.
 */
package com.galnovex.uap.um.base;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UMAttributeSet implements Cloneable, Map<String, String> {
	private HashMap<String, String> mSet = new HashMap<String, String>();
	/**
	 * Receives every popped key and value; nothing here reads it, and clone does not copy it.
	 */
	private HashMap<String, String> mOrigin = new HashMap<String, String>();

	public UMAttributeSet() {
	}

	public UMAttributeSet(HashMap<String, String> set) {
		// Wraps the given map directly rather than copying it, so later changes through either
		// reference affect both.
		mSet = set;
	}

	public UMAttributeSet(UMAttributeEntry... entry) {
		for (int i = 0; i < entry.length; ++i) {
			this.put(entry[i].getKey(), entry[i].getValue());
		}
	}

	public UMAttributeSet(String... entry) {
		// Arguments alternate key, value. An odd count pairs the last key with an empty string,
		// e.g. ("a","1","b") gives {a=1, b=""}.
		boolean tag = true;
		String key = "";
		for (int i = 0; i < entry.length; ++i) {
			if (tag)
				key = entry[i];
			else
				this.put(key, entry[i]);
			tag = !tag;
		}
		if (tag == false)
			this.put(key, "");
	}

	public UMAttributeSet(Entry<String, String>... entry) {
		for (int i = 0; i < entry.length; ++i) {
			this.put(entry[i].getKey(), entry[i].getValue());
		}
	}

	@Override
	public void clear() {
		mSet.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return mSet.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return mSet.containsValue(value);
	}

	@Override
	public Set<Entry<String, String>> entrySet() {
		return mSet.entrySet();
	}

	/**
	 * Returns defValue only when the key is absent; a key present with a null value returns null.
	 */
	public String get(Object key, String defValue) {
		if (mSet.containsKey(key))
			return mSet.get(key);
		else
			return defValue;
	}

	@Override
	public String get(Object key) {
		return UMAttributeSet.this.get(key, null);
	}

	public String pop(String key) {
		return this.pop(key, null);
	}

	/**
	 * Unlike remove, a found key's value is also stored in mOrigin; a missing key returns defValue
	 * and leaves both maps unchanged.
	 */
	public String pop(String key, String defValue) {
		String value = defValue;
		if (mSet.containsKey(key)) {
			value = mSet.get(key);
			mOrigin.put(key, value);
			mSet.remove(key);
		}
		return value;
	}

	@Override
	public boolean isEmpty() {
		return mSet.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return mSet.keySet();
	}

	@Override
	public String put(String key, String value) {
		return mSet.put(key, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends String> arg0) {
		mSet.putAll(arg0);
	}

	@Override
	public String remove(Object key) {
		return mSet.remove(key);
	}

	@Override
	public int size() {
		return mSet.size();
	}

	@Override
	public Collection<String> values() {
		return mSet.values();
	}

	@Override
	public UMAttributeSet clone() {
		// Shallow copy of the live set; the copy starts with an empty origin map.
		return new UMAttributeSet((HashMap<String, String>) mSet.clone());
	}

	public void add(String key, String value) {
		mSet.put(key, value);
	}

	@Override
	public String toString() {
		return mSet.toString();
	}
}
