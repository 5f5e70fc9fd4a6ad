package com.galnovex.uap.um.dsl.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The attributes of a node, one per name (names ignore case).
 */
public class UAttributeCollection extends DoubleList<UAttribute> {

	public void add(String name, String value) {
		add(new UAttribute(name, value));
	}

	/** The attribute names, in order. */
	public Set<String> keySet() {
		Set<String> names = new LinkedHashSet<String>();
		for (UAttribute attr : this) {
			names.add(attr.getName());
		}
		return names;
	}

	@Override
	public UAttributeCollection clone() {
		UAttributeCollection copy = new UAttributeCollection();
		for (UAttribute attr : this) {
			copy.add(attr.clone());
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (UAttribute attr : this) {
			if (buf.length() > 0) buf.append(' ');
			buf.append(attr.toString());
		}
		return buf.toString();
	}

	public String toDSLString() {
		StringBuilder buf = new StringBuilder();
		for (UAttribute attr : this) {
			if (buf.length() > 0) buf.append(' ');
			buf.append(attr.toDSLString());
		}
		return buf.toString();
	}
}
