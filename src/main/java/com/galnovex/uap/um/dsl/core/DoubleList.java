/*
 * Keeps items in insertion order in a list, with a map from each lower-cased name to its index for
 * case-insensitive lookup. add with a name already present replaces that item in its slot, and
 * remove rebuilds the map because later indexes shift down by one. Every index in the map must
 * point at the item of that name.
 */
package com.galnovex.uap.um.dsl.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 使用HashMap存储的列表，可以利用名字快速获取对象
 * 
 * @param <T>
 */
public class DoubleList<T extends INameable> implements Iterable<T> {
	private ArrayList<T> innerData = new ArrayList<T>();
	private HashMap<String, Integer> map = new HashMap<String, Integer>();

	public DoubleList() {

	}

	/**
	 * 
	 * 判断数组是否为空
	 * @param list
	 * @return
	 */
	public static boolean isEmpty(DoubleList<?> list) {
		return (list == null) || (list.innerData.size() < 1);
	}

	/**
	 * 增加一个数据
	 * @param item
	 */
	public void add(T item) {

		if (item == null) {
			return;
		}
		String ni = item.getName().toLowerCase();
		if (map.containsKey(ni)) {
			int t = map.get(ni);
			innerData.set(t, item);
		} else {
			innerData.add(item);
			map.put(ni, innerData.size() - 1);
		}
	}

	/**
	 * 判断数组中是否具有此键值
	 * @param name
	 * @return
	 */
	public boolean containsKey(String name) {
		String nameIn = name.toLowerCase();
		return map.containsKey(nameIn);
	}

	/**
	 * 根据键值移除一个数据
	 * @param name
	 */
	public void remove(String name) {
		String nameIn = name.toLowerCase();
		if (this.containsKey(nameIn)) {
			// index is an int, so innerData.remove takes a position, not an object; after removing
			// a from [a, b, c], the rebuild moves b to 0 and c to 1.
			int index = map.get(nameIn);
			innerData.remove(index);
			this.rebuildmap();
		}
	}

	/**
	 * 
	 * 重建对象的Key
	 */
	protected void rebuildmap() {
		this.map.clear();
		for (int i = 0; i < innerData.size(); i++) {
			this.map.put(innerData.get(i).getName().toLowerCase(), i);
		}
	}

	/**
	 * 根据键值获得一个数据
	 * @param name
	 * @return
	 */
	public T get(String name) {
		String nameIn = name.toLowerCase();
		if (this.map.containsKey(nameIn)) {
			int index = map.get(nameIn);
			if ((innerData.size() > index) && (index >= 0)) {
				return innerData.get(index);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.innerData.toString();
	}

	@Override
	public Iterator<T> iterator() {

		return innerData.iterator();
	}
}
