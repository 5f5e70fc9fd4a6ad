/*
 * Shows the email binding status described by its arguments and sends button clicks to the host
 * activity through listener2. createView picks one of three states and its layout: NOT_BIND when
 * email_address is empty, BIND when is_email_bind is true, and NOT_VERIFY otherwise. onClick then
 * uses the stored state to choose which callback to invoke.
 */
package com.selrivo.youpu.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.view.BindView;

public class BindEmailFragment extends BaseBindEmailFragment {

    private String emailAddress = "";
    
    private  BIND_STATE bindState;
    
    @Override
	public View createView(LayoutInflater inflater) {
		View layoutView = null;
        Bundle bundle =  getArguments();
        // getArguments() must be non-null here; a missing is_email_bind key reads as false.
        boolean isEmailBind = bundle.getBoolean("is_email_bind");
        emailAddress = bundle.getString("email_address");
        String tip = "";
        int layoutId = -1;
        if (TextUtils.isEmpty(emailAddress)) {
        	bindState = BIND_STATE.NOT_BIND;
        	layoutId = R.layout.layout_email_not_bind;
        	tip = "";
        } else {
        	if (isEmailBind) {
        		bindState = BIND_STATE.BIND;
        		layoutId = R.layout.layout_email_bound;
            	tip = String.format(getString(R.string.email_bound), emailAddress);
            } else {
            	bindState = BIND_STATE.NOT_VERIFY;
            	layoutId = R.layout.layout_email_not_verify;
            	tip = String.format(getString(R.string.email_verify), emailAddress);
            }
        }
        // Inflate the layout for this fragment
        layoutView = inflater.inflate(layoutId, null);
        BindView view = (BindView)layoutView.findViewById(R.id.bind_view);
	    view.getActionBtn1().setOnClickListener(this);
	    // NOT_BIND has no status text, so no tip is set on the view in that state.
	    if (bindState != BIND_STATE.NOT_BIND) {
	    	view.setBindState(tip);
	    }
	    // Only the NOT_VERIFY state wires the second action button, so clicks on it reach onClick
	    // only from that state.
	    if(bindState == BIND_STATE.NOT_VERIFY) {
	    	if (!TextUtils.isEmpty(emailAddress)) {
	    		view.setActionText2("修改邮箱");
	    	} else {
	    		view.setActionText2("删除");
	    	}
		    view.getActionBtn2().setOnClickListener(this);
	    }
	    return layoutView;
    }

	@Override
	public void initData() {
		
	}

    @Override
    public void onClick(View v) {
    	super.onClick(v);
        switch (v.getId()) {
            case R.id.bind_action_btn1:
            	if(bindState == BIND_STATE.BIND){
                    listener2.showEditEmailBound(emailAddress);
            	} else if(bindState == BIND_STATE.NOT_BIND) {
            		listener2.showEditEmail();
            	} else {
            		// NOT_VERIFY asks the host to send a new verification for the stored address,
            		// passing type 1.
            		listener2.sendEmailVerify(1, emailAddress);
            	}
                break;
            case R.id.bind_action_btn2:
            	// A non-empty address ends the email flow; an empty one returns to the start
            	// screen of the flow.
            	if(!TextUtils.isEmpty(emailAddress)) {
            		listener2.finishEmailBind();
            	} else {
            		listener2.showBindEmailStart();
            	}
            	break;
	        default: break;
        }
    }

	@Override
	protected boolean isBindEnabled() {
		return false;
	}
}
