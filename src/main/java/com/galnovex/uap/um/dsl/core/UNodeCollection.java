package com.galnovex.uap.um.dsl.core;

public class UNodeCollection {
	public Object toDSLString() {
		return null;
	}

	public int length() {
		return 0;
	}

	public String get(int arg0) {
		return null;
	}

	public void remove(int arg0) {
	}

	public void add(int arg0, UNode arg1) {
	}

	public void set(int arg0, UNode arg1) {
	}

	public Object findByName(String arg0) {
		return null;
	}

	public Object find(String arg0) {
		return null;
	}

	public void add(UNode arg0) {
	}

	public int indexOf(UNode arg0) {
		return 0;
	}

	public void add(ProgramNode arg0) {
	}
}
