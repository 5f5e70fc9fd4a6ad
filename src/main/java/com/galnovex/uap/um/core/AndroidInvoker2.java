package com.galnovex.uap.um.core;

/**
 * The bridge for systems before API 17, where every public method is exposed without
 * annotations: the same calls as {@link AndroidInvoker}.
 */
public class AndroidInvoker2 extends AndroidInvoker {

	public AndroidInvoker2(UMActivity context) {
		super(context);
	}
}
