/*
 * Phone binding status screen. createView derives BIND, NOT_BIND or NOT_VERIFY from is_phone_bind
 * and phone_number and inflates the matching layout. onClick then maps the two action buttons to
 * host callbacks through listener3, based on the stored state. The nav bar title depends on
 * whether action is dudu.
 */
package com.selrivo.youpu.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.view.BindView;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class BindPhoneFragment extends BaseBindPhoneFragment {
    
    private BIND_STATE bindState;

    private String phoneNumber = "";
    
	@Override
	public View createView(LayoutInflater inflater) {
		View layoutView = null;
        Bundle bundle =  getArguments();
        boolean isPhoneBind = bundle.getBoolean("is_phone_bind");
        phoneNumber = bundle.getString("phone_number");
        String action = bundle.getString("action");
        String tip = "";
        int layoutId = -1;
        // An empty phone means NOT_BIND, whatever is_phone_bind says. With a phone, is_phone_bind
        // true gives BIND and false gives NOT_VERIFY. For example, a phone with is_phone_bind
        // false shows the not-verified layout with the phone_verify tip.
        if (TextUtils.isEmpty(phoneNumber)) {
        	bindState = BIND_STATE.NOT_BIND;
        	layoutId = R.layout.layout_phone_not_bind;
        	tip = "";
        } else {
        	if (isPhoneBind) {
        		bindState = BIND_STATE.BIND;
        		layoutId = R.layout.layout_phone_bound;
            	tip = String.format(getString(R.string.phone_bound), phoneNumber);
            } else {
            	bindState = BIND_STATE.NOT_VERIFY;
            	layoutId = R.layout.layout_phone_not_verify;
            	tip = String.format(getString(R.string.phone_verify), phoneNumber);
            }
        }
        // Inflate the layout for this fragment
        layoutView = inflater.inflate(layoutId, null);
        
        BindView view = (BindView)layoutView.findViewById(R.id.bind_view);
        view.getActionBtn1().setOnClickListener(this);
	    if (bindState != BIND_STATE.NOT_BIND) {
	    	view.setBindState(tip);
	    }
	    // Only NOT_VERIFY wires the second button, so btn2 clicks arrive only from that state.
	    if(bindState == BIND_STATE.NOT_VERIFY) {
	    	if (!TextUtils.isEmpty(phoneNumber)) {
	    		view.setActionText2("修改手机号");
	    	} else {
	    		view.setActionText2("删除");
	    	}
	    	view.getActionBtn2().setOnClickListener(this);
	    }
	    NavBar navBar = (NavBar) layoutView.findViewById(R.id.nav_bar);
	    navBar.setTitle("dudu".equals(action) ? getString(R.string.app_dudu) : getString(R.string.bind_phone));
	    return layoutView;
    }
	
	 @Override
	    public void onClick(View v) {
	        super.onClick(v);
	        switch (v.getId()) {
	            case R.id.bind_action_btn1:
	            	// BIND opens the edit screen for a bound phone, and NOT_BIND opens plain phone
	            	// entry.
	            	if(bindState == BIND_STATE.BIND){
	                    listener3.showEditPhoneBound(phoneNumber);
	            	} else if(bindState == BIND_STATE.NOT_BIND) {
	            		listener3.showEditPhone();
	            	} else {
	            		// NOT_VERIFY resends a code to the stored number. Type -1 makes
	            		// validatePhone skip the same-as-current check.
	            		listener3.sendPhoneVerify(-1, phoneNumber);
	            	}
	                break;
	            case R.id.bind_action_btn2:
	            	// A non-empty number opens the modify screen, edit type 3; otherwise the
	            	// status screen restarts unbound.
	            	if(!TextUtils.isEmpty(phoneNumber)) {
	            		listener3.showModifyPhone();
	            	} else {
	            		listener3.showNewPhoneBind();
	            	}
	            	break;
		        default: break;
	        }
	    }
	 
	 @Override
	protected boolean isBindEnabled() {
		return false;
	 }

	@Override
	public void initData() {
		
	}

}
