/*
 * Base activity for the checking screens: it fetches the UserInfoManager singleton in init and,
 * once a subclass calls initTitleBar after setting its layout, makes the back row and back button
 * finish the activity and finds the title and right-hand text views that setTitle2 and subclasses
 * write to.
 */
package com.selrivo.youpu.app.checking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.base.BaseActivity;

public class CheckingBaseActivity extends BaseActivity {
	private UserInfoManager userInfoManager = null;
	protected TextView titleView;
	protected TextView rightView;

	@Override
	protected void init(Bundle savedInstanceState) {
		userInfoManager = UserInfoManager.getInstance();
	}

	/**
	 * Must run after the content view is set, because every lookup searches the current layout;
	 * setTitle2 needs the titleView found here.
	 */
	public void initTitleBar() {
		View rightLayout = findViewById(R.id.rl_title_left);
		if (rightLayout != null) {
			rightLayout.setOnClickListener(backClickListener);
			rightLayout.findViewById(R.id.btn_back).setOnClickListener(
					backClickListener);
		}
		titleView = (TextView) findViewById(R.id.title);
		rightView = (TextView) findViewById(R.id.right);
	}

	public void setTitle2(String title) {
		titleView.setText(title);
	}

	/**
	 * Every entry in the array must be non-null, since each one gets the same listener.
	 */
	protected void setClickListeners(View[] views, View.OnClickListener listener) {
		for (View view : views) {
			view.setOnClickListener(listener);
		}
	}

	// 标题栏返回键监听器
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public UserInfoManager getUserInfoManager() {
		return userInfoManager;
	}

}
