package com.selrivo.youpu.feed.type.data;

import java.io.Serializable;

/**
 * A feed category (type) of the space: its id, title and logo, as the server lists them.
 */
public class TypeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String logo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}
}
