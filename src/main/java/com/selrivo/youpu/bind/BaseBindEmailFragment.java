/*
 * Base for the email-binding fragments. At attach time it requires the host activity to implement
 * the nested callback interface and keeps it in listener2. Subclasses use listener2 to switch
 * screens, request verification, finish or close.
 */
package com.selrivo.youpu.bind;

import android.app.Activity;

public abstract class BaseBindEmailFragment extends BindBaseFragment{

	protected BindEmailViewListener listener2;
	
	public interface BindEmailViewListener {
		public void showEditEmail();
		public void showEditEmailBound(String email);
		public void updateEmail(String email);
		public void sendEmailVerify(int type, String email);
		public void finishEmailBind();
        public void showBindEmailStart();
		public void close();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time exposes a wrong host at once, rather than later as a null
		// listener on the first click.
		if (!(activity instanceof BindEmailViewListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnBindEmailViewClickListener");
		}
		listener2 = (BindEmailViewListener) activity;
	}

}
