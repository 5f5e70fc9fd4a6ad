package com.galnovex.uap.um.control.list;

/**
 * The tag of a list row: which row of the list it shows.
 */
public class ListInfo {
	private int position;

	public ListInfo(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
