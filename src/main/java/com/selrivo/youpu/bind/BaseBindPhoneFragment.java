/*
 * Base for the phone-binding fragments. At attach time it checks that the host activity implements
 * the nested callback interface and stores it in listener3, which subclasses use to drive the
 * binding flow inside the activity.
 */
package com.selrivo.youpu.bind;

import android.app.Activity;

public abstract class BaseBindPhoneFragment extends BindBaseFragment{
	
	protected BindPhoneViewListener listener3;
	
	/**
	 * In BindPhoneActivity, each of these callbacks swaps the shown fragment, posts a server
	 * request, or ends the activity.
	 */
	public interface BindPhoneViewListener {
		public void showEditPhone();
		public void showEditPhoneBound(String phone);
		public void updatePhone(String phone);
		public void sendPhoneVerify(int type, String phone);
		public void verifyCode(String phone, String verifyCode);
		public void finishBind();
		public void showNewPhoneBind();
		public void showModifyPhone();
		public void close();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof BindPhoneViewListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnBindPhoneViewClickListener");
		}
		listener3 = (BindPhoneViewListener) activity;
	}

}
