/*
 * An ArrayList of named items that allows duplicate names and searches them by name with a linear,
 * case-insensitive scan; positions are the only keys it keeps.
 */
package com.galnovex.uap.um.dsl.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 标准的列表
 * @param <T>
 */
public class StdList<T extends INameable> implements Iterable<T> 
{
	protected ArrayList<T> innerData = null;

	public StdList()
	{
		innerData = new ArrayList<T>();
	}
	/**
	 * 获得对象在列表中的位置
	 * @param t
	 * @return
	 */
	public int indexOf(T t)
	{
		return this.innerData.indexOf(t);
	}
	/**
	 * 根据名字查询所有匹配的对象(忽略大小写)
	 * @param name
	 * @return
	 */
	public List<T> findByName(String name)
	{
		List<T> result = new ArrayList<T>();
		for (T t:innerData)
		{
			if (t.getName().equalsIgnoreCase(name))
			{
				result.add(t);
			}
		}
		return result;
	}
	/**
	 * 根据名字查询对象
	 * @param name
	 * @return
	 */
	public T find(String name)
	{
		// Returns the first match in list order, or null when none matches.
		for (T t:innerData)
		{
			if (t.getName().equalsIgnoreCase(name))
			{
				return t;
			}
		}
		return null;
	}
	/**
	 * 判断列表是否为空
	 * @param list
	 * @return
	 */
	public static boolean isEmpty(StdList<?> list) {
		return (list == null) || (list.innerData.size() < 1);
	}

	@Override
	public Iterator<T> iterator() {

		return innerData.iterator();
	}
	/**
	 * 获取集合的长度
	 */
	public int length()
	{
		return innerData.size();
	}
	/**
	 * 移除指定位置的对象
	 */
	public void remove(int index)
	{
		innerData.remove(index);
	}
	/**
	 * 移除指定名称的对象
	 */
	public void remove(String name)
	{
		// i advances only when nothing was removed, so every match goes, neighbours included:
		// removing x from [x, X, y] leaves [y].
		for (int i=0;i<innerData.size();)
		{
			if (innerData.get(i).getName().equalsIgnoreCase(name))
			{
				innerData.remove(i);
			} else
			{
				i++;
			}
		}
	}
	/**
	 * 获取指定位置的对象
	 */
	public T get(int index)
	{
		return innerData.get(index);
	}
	/**
	 * 设置指定位置的对象
	 * @param index
	 * @param t
	 */
	public void set(int index,T t)
	{
		innerData.set(index, t);
	}
	/**
	 * 清空集合
	 */
	public void clear()
	{
		innerData.clear();
	}
}
