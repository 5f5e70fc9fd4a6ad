package com.selrivo.youpu.attachment.jsbridge.model;

import java.io.Serializable;

/**
 * The watermark a page asks to draw on a sign-in photo: who, where, and a note.
 */
public class SignWatermark implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String address;
	private String content;

	public String getUsername() {
		return username;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}
}
