package com.galnovex.uap.um.share;

import com.galnovex.uap.um.base.UMEventArgs;

/**
 * A message to share: the page's event arguments (title, text, image, url, ...).
 */
public class UMMessageObject {
	private final UMEventArgs args;

	public UMMessageObject(UMEventArgs args) {
		this.args = args;
	}

	public UMEventArgs getArgs() {
		return args;
	}
}
