/*
 * The last phone-binding screen. It shows the bound number from the phone_number argument and
 * hands the button press to the host's finishBind. For the dudu action the button gets the call
 * label and the extra tip is shown; for any other action the tip is hidden.
 */
package com.selrivo.youpu.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivo.youpu.R;

public class BindPhoneFinishFragment extends BaseBindPhoneFragment {

	@Override
	public View createView(LayoutInflater inflater) {
		View layoutView = null;
		layoutView = inflater.inflate(R.layout.layout_phone_bind_finish, null);
		Button finishButton = (Button) layoutView.findViewById(R.id.bind_phone_success);
		TextView phoneTextView = (TextView) layoutView.findViewById(R.id.bind_phone);
		TextView tipTextView = (TextView) layoutView.findViewById(R.id.bind_success_content);
		String phone = getArguments().getString("phone_number");
		String action = getArguments().getString("action");
		finishButton.setText("dudu".equals(action) ? getString(R.string.ckp_call) : getString(R.string.bind_phone_finish));
		tipTextView.setVisibility("dudu".equals(action) ? View.VISIBLE : View.GONE);
		phoneTextView.setText(String.format(getString(R.string.phone_bound), phone));
		finishButton.setOnClickListener(this);
	    return layoutView;
    }
	
	@Override
    public void onClick(View v) {
    	super.onClick(v);
        switch (v.getId()) {
            case R.id.bind_phone_success:
            	// In BindPhoneActivity this either opens TalkActivity or sets RESULT_OK, and then
            	// finishes.
            	listener3.finishBind();
            	break;
	        default: break;
        }
    }

	@Override
	public void initData() {
		
	}

	@Override
	protected boolean isBindEnabled() {
		return false;
	}
}
