/*
 * Holds the members of a schedule split into three lists, wait, accept and refused, each set and
 * read through plain accessors; getAllMember joins them into one list when a caller needs every
 * member at once.
 */
package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleMember implements Serializable {
	private ArrayList<ScheduleUser> wait;
	private ArrayList<ScheduleUser> accept;
	private ArrayList<ScheduleUser> refused;
	
	public ArrayList<ScheduleUser> getWait() {
		return wait;
	}
	public void setWait(ArrayList<ScheduleUser> wait) {
		this.wait = wait;
	}
	public ArrayList<ScheduleUser> getAccept() {
		return accept;
	}
	public void setAccept(ArrayList<ScheduleUser> accept) {
		this.accept = accept;
	}
	public ArrayList<ScheduleUser> getRefused() {
		return refused;
	}
	public void setRefused(ArrayList<ScheduleUser> refused) {
		this.refused = refused;
	}
	/**
	 * Returns a new list with wait, then accept, then refused members. A list that is not set is
	 * skipped.
	 */
	public ArrayList<ScheduleUser> getAllMember(){
		// A fresh list is built on each call, so adding to or removing from the result leaves the
		// three stored lists unchanged; a user present in two lists appears twice.
		ArrayList<ScheduleUser> totalList=new ArrayList<ScheduleUser>();
		if (wait != null)
			totalList.addAll(wait);
		if (accept != null)
			totalList.addAll(accept);
		if (refused != null)
			totalList.addAll(refused);
		return totalList;
	}
	
}
