/*
 * Implements IShareObject with two send overloads, one taking a UMMessageObject and one taking
 * UMEventArgs, whose bodies do nothing, plus the same type-plus-millisecond transaction tag
 * builder.
 */
package com.galnovex.uap.um.share;

import com.galnovex.uap.um.base.UMEventArgs;

public class WeixinShare implements IShareObject{

	public WeixinShare() {

	}

	@Override
	public void send(UMMessageObject event) {
	}

	public void send(UMEventArgs ea){
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
