package com.galnovex.uap.um.dsl.core;

/**
 * The children of a node, in order (names may repeat).
 */
public class UNodeCollection extends StdList<UNode> {

	public void add(UNode node) {
		innerData.add(node);
	}

	public void add(int index, UNode node) {
		innerData.add(index, node);
	}

	@Override
	public UNodeCollection clone() {
		UNodeCollection copy = new UNodeCollection();
		for (UNode node : this) {
			copy.add(node.clone());
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (UNode node : this) {
			buf.append(node.toString(true));
		}
		return buf.toString();
	}

	public String toString(boolean containsChild, String tab) {
		StringBuilder buf = new StringBuilder();
		for (UNode node : this) {
			buf.append(node.toString(containsChild, tab));
		}
		return buf.toString();
	}

	public String toDSLString() {
		StringBuilder buf = new StringBuilder();
		for (UNode node : this) {
			buf.append(node.toDSLString(true));
		}
		return buf.toString();
	}
}
