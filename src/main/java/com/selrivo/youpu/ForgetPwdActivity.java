/*
 * Lets the user pick how to recover a password and opens FindPwdActivity with extra_find_pwd_type
 * set to 1 for the phone row or 2 for the email row. One AntiFastClickListener handles the nav bar
 * and both rows, and the nav bar's back button returns through onBackPressed.
 */
package com.selrivo.youpu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends MFragmentActivity {
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		protected void onValidClick(View v) {
			// One intent is built per click; only the two row branches fill it in and start it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.ll_phone:
				intent.setClass(ForgetPwdActivity.this, FindPwdActivity.class);
				intent.putExtra("extra_find_pwd_type", 1);
				startActivity(intent);
				break;
			case R.id.ll_email:
				intent.setClass(ForgetPwdActivity.this, FindPwdActivity.class);
				intent.putExtra("extra_find_pwd_type", 2);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initViews();
	}

	private void initViews() {
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		View llPhone = findViewById(R.id.ll_phone);
		View llEmail = findViewById(R.id.ll_email);
		navBar.setOnClickListener(clickListener);
		llPhone.setOnClickListener(clickListener);
		llEmail.setOnClickListener(clickListener);
	}
}
