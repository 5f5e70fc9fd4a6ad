/*
 * Holds an upload group with a display label and a mutable selected flag.
 */
package com.pelmetia.module;

public class GroupSelection {
	
	public UpLoadFileGroup group;
	public String label;
	public boolean selected;
	
	public GroupSelection(UpLoadFileGroup group , String label , boolean selected) {
		super();
		this.group = group;
		this.label = label;
		this.selected = selected;
	}
	
	
}
