package com.galnovex.uap.um.dsl.core;

import com.galnovex.uap.um.dsl.ICloneable;

/**
 * DSL 元素属性
 * 
 */
public class UAttribute implements ICloneable<UAttribute>,INameable {

	public static boolean isCreateBacklash = false;
	private String name;
	private String value;
	/**
	 * Values are strings unless a type is given.
	 */
	private AttributeType type = AttributeType.STRING;

	public UAttribute(String n) {
		this.setName(n);
	}

	public UAttribute(String n, String v) {
		this.setName(n);
		this.setValue(v);
	}

	public UAttribute(String n, String v, AttributeType type) {
		this.setName(n);
		this.setValue(v);
		this.setType(type);
	}

	@Override
	public UAttribute clone() {
		// Copies name, value and type into a new attribute.
		UAttribute a = new UAttribute(this.getName(), this.getValue());
		a.type = this.type;
		return a;
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public AttributeType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(AttributeType type) {
		this.type = type;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 判断值类型类型
	 * @return
	 */
	public boolean isNumberic() {
		// Only INTEGER and DOUBLE count as numeric.
		return ((type == AttributeType.INTEGER) || (type == AttributeType.DOUBLE));
	}

	@Override
	public String toString() {
		// Writes the value without escaping. toDSLString is the form that encodes &, <, >, ' and
		// ".
		if (this.isNumberic()) {
			// 数字值不加引号
			return this.getName() + "=" + this.getValue();
		} else {
			return this.getName() + "=\"" + this.getValue() + "\"";
		}
	}

	public String toDSLString() {
		String v;
		String result;
		if (this.isNumberic()) {
			// 数字值不加引号
			v = this.getValue();
			result = this.getName() + "=" + v;
		} else {
			// Only quoted values are encoded. Numeric ones are written bare, e.g. width=100 but
			// title="a&amp;b".
			v = CoreBase.dslEncoding(this.getValue());
			result = this.getName() + "=\"" + v + "\"";
		}

		return result;
	}
}
