package com.galnovex.uap.um.control.wheeldate;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one picker wheel, as texts.
 */
public class NumericWheelAdapter {
	private final List<String> items;

	public NumericWheelAdapter(List<String> items) {
		this.items = items == null ? new ArrayList<String>() : items;
	}

	public int getCount() {
		return items.size();
	}

	/** The entry at index, or null outside the entries. */
	public String getItem(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}
}
