/*
 * Holds an optional Context; onLoad has an empty body.
 */
package com.galnovex.emm.util;

import android.content.Context;

public class DownloadUtil {
	Context context;
	public DownloadUtil() {
		super();
	}
	public DownloadUtil(Context context) {
		 this.context=context;
	}
	public void onLoad(){ 
		
	}
}
