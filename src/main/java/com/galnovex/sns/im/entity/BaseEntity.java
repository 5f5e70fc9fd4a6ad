/*
 * Stores arbitrary values for subclasses in two string-keyed maps: field values, whose accessors
 * are package-private, and extend values, whose accessors are public. Setters reject a null or
 * empty key, and getters return null for an absent key. Equality and hash code come from the field
 * values alone, while toString prints both maps.
 */
package com.galnovex.sns.im.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/***
 * 扩展实体类的基类，在不实现其它功能时，可以直接继承该类，并自己扩展功能
 */
public abstract class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> fieldValues;
	/**
	 * Left out of equals and hashCode, so two entities that differ only here compare equal.
	 */
	private Map<String, Object> extendValues;

	/***
	 * 创建一个BaseEntity
	 */
	public BaseEntity() {
		this.fieldValues = new HashMap<String, Object>();
		this.extendValues = new HashMap<String, Object>();
	}

	/***
	 * 设置字段值
	 * 
	 * @param field
	 *            字段名
	 * @param value
	 *            字段值
	 */
	void setFieldValue(String field, Object value) {
		// TextUtils.isEmpty is true for null as well as "", so both keys throw; a null value is
		// still accepted and stored.
		if (TextUtils.isEmpty(field)) {
			throw new IllegalArgumentException();
		}
		this.fieldValues.put(field, value);
	}

	/***
	 * 获取字段值
	 * 
	 * @param field
	 *            字段名
	 * @return 字段值
	 */
	Object getFieldValue(String field) {
		// Returns null both for an absent key and for a key stored with a null value.
		return this.fieldValues.get(field);
	}

	/***
	 * 移除字段值
	 * 
	 * @param field
	 *            字段名
	 */
	void removeFieldValue(String field) {
		this.fieldValues.remove(field);
	}

	/***
	 * 清除所有字段值
	 */
	void clearFieldValues() {
		this.fieldValues.clear();
	}

	/***
	 * 设置扩展字段
	 * 
	 * @param key
	 *            属性名
	 * @param value
	 *            属性值
	 */
	public void setExtendValue(String key, Object value) {
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException();
		}
		this.extendValues.put(key, value);
	}

	/***
	 * 获取扩展字段
	 * 
	 * @param key
	 *            属性名
	 * @return 属性值
	 */
	public Object getExtendValue(String key) {
		return this.extendValues.get(key);
	}

	/***
	 * 移除扩展字段值
	 * 
	 * @param key
	 *            属性名
	 */
	public void removeExtendValue(String key) {
		this.extendValues.remove(key);
	}

	/***
	 * 清除所有扩展字段值
	 */
	public void clearExtendValues() {
		this.extendValues.clear();
	}

	@Override
	public String toString() {
		return "BaseEntity{" + "fieldValues=" + fieldValues + ", extendValues="
				+ extendValues + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof BaseEntity))
			return false;

		BaseEntity that = (BaseEntity) o;

		// Equal when both field maps hold the same keys with equal values, e.g. {a=1} matches
		// {a=1} whatever either extend map holds.
		if (fieldValues != null ? !fieldValues.equals(that.fieldValues)
				: that.fieldValues != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return fieldValues != null ? fieldValues.hashCode() : 0;
	}
}
