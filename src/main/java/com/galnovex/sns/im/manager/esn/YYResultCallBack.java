/*
 * A listener for an operation: onPreExecute runs before the work starts, onSuccess delivers a
 * typed result, and onCallback delivers a raw Jmodel.
 */
package com.galnovex.sns.im.manager.esn;

import com.galnovex.chaoke.base.esn.vo.Jmodel;

public interface YYResultCallBack<T> {  

	public void onPreExecute();
	
	public void onSuccess(T result);  
   	  
    public void onCallback(Jmodel jmodel);  
}
