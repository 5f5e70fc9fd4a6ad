/*
 * Abstract callback whose failure handler does nothing, leaving subclasses to implement
 * disconnect.
 */
package com.talbevel.mtoken.k5.calllback;

public abstract class ConnectedCallBack extends CallBack{
	@Override
	public void faild(int code) {
		
	}
	public abstract void disconnect();
}
