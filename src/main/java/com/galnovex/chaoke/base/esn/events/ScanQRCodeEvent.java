/*
 * Holds the text read from a scanned QR code and the name of the callback function that should
 * receive it.
 */
package com.galnovex.chaoke.base.esn.events;

public class ScanQRCodeEvent {

	private String content;

	/**
	 * 回调function
	 */
	private String callBack;

	public String getCallBack() {
		return callBack;
	}

	public ScanQRCodeEvent(String content, String callBack) {
		this.content = content;
		this.callBack = callBack;
	}

	public String getContent() {
		return content;
	}

}
