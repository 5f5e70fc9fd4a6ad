/*
 * Holds a place name and an optional detail line as public fields. The one-argument constructor
 * leaves positionDetail null, and the empty constructor leaves both fields null.
 */
package com.selrivo.youpu.app.checking.bean;

public class SearchPositionBean {
	public String position;
	public String positionDetail;

	public SearchPositionBean(String position, String positionDetail) {
		super();
		this.position = position;
		this.positionDetail = positionDetail;
	}

	public SearchPositionBean(String position) {
		super();
		this.position = position;
	}

	public SearchPositionBean() {
		super();
	}

}
