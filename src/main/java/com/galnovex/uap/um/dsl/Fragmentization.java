package com.galnovex.uap.um.dsl;

import java.util.ArrayList;
import java.util.List;

/**
 * The script fragments a program node collects; merging folds a child's fragments into its
 * parent's, in order.
 */
public class Fragmentization {
	private final List<String> fragments = new ArrayList<String>();

	public void add(String fragment) {
		fragments.add(fragment);
	}

	public List<String> getFragments() {
		return fragments;
	}

	public void merge(Fragmentization other) {
		if (other != null && other != this) {
			fragments.addAll(other.fragments);
		}
	}
}
