/*
 * Wraps a plain View.OnClickListener in the 500 ms time-only throttle and forwards only the clicks
 * that pass. A null wrapped listener makes every accepted click a no-op.
 */
package com.galnovex.chaoke.base.esn.listener;

import android.view.View;

public class AntiFastClickListenerProxy extends AntiFastClickListener{
	View.OnClickListener mOnClickListener ;
	public AntiFastClickListenerProxy(View.OnClickListener clickListener){
		mOnClickListener = clickListener ;
	}

	@Override
	protected void onValidClick(View v) {
		if(mOnClickListener != null){
			mOnClickListener.onClick(v);
		}
	}
	
}
