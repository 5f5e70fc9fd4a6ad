/*
 * Location processor whose location() and destroy() do nothing. location() does not store the
 * request or the callback.
 */
package com.galnovex.uap.um.location;

import android.content.Context;

import com.galnovex.uap.um.util.SimpleCallback;

public class BaiDuLocProcessor extends LocationProcessor{

	public BaiDuLocProcessor(Context ctx) {
		super(ctx);
	}

	@Override
	public void location(LocationInfo info, SimpleCallback listener) {
		
	}

	@Override
	public void destroy() {
		
	}
}
