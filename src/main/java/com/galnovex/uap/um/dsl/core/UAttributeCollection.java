package com.galnovex.uap.um.dsl.core;

public class UAttributeCollection {
	public static boolean isEmpty(UAttributeCollection arg0) {
		return false;
	}

	public Object toDSLString() {
		return null;
	}

	public void remove(String arg0) {
	}

	public void add(UAttribute arg0) {
	}

	public Object containsKey(String arg0) {
		return null;
	}

	public void add(String arg0, String arg1) {
	}

	public String get(String arg0) {
		return null;
	}

	public Object keySet() {
		return null;
	}
}
