/*
 * Hosts two tabs that swap MainFragment and LoginFragment into the same container. Both fragment
 * instances are created once in onCreate and reused. The account tab opens only when a loginkey is
 * stored; otherwise LoginActivity starts and the current tab stays. onCreate installs the
 * CustomDialog2 initializer before the fragments can show dialogs, and routes the launch intent
 * through onNewIntent so that every delivered intent shows the list tab.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelmetia.R;
import com.pelmetia.config.AlertDialogs;
import com.pelmetia.config.CustomDialog2;
import com.pelmetia.util.bptool;
import com.pelmetia.util.PreferenceUtils;

public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView scanTab;
	private ImageView loginTab;
	private MainFragment mainFragment;
	private LoginFragment loginFragment;
	private static final String[] tabNames = { "main", "login" };

	private void initViews() {
		scanTab = (ImageView) findViewById(R.id.tab_rb_1);
		scanTab.setOnClickListener(this);
		loginTab = (ImageView) findViewById(R.id.tab_rb_2);
		loginTab.setOnClickListener(this);
	}

	/**
	 * The tab icons are set to match the fragment being shown, so the icons and the content stay
	 * in step.
	 */
	private void showMainFragment() {
		scanTab.setImageResource(R.drawable.siitbtn_scan_sel);
		loginTab.setImageResource(R.drawable.siitbtn_login_def);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.id_content, mainFragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// The transaction starts before the switch. The not-logged-in branch returns without
		// committing, so nothing changes, while an unknown id commits an empty transaction.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.tab_rb_1:
			scanTab.setImageResource(R.drawable.siitbtn_scan_sel);
			loginTab.setImageResource(R.drawable.siitbtn_login_def);
			transaction.replace(R.id.id_content, mainFragment);
			break;
		case R.id.tab_rb_2:
			String loginTicket = PreferenceUtils.getString3(this, "loginkey", "");
			// An empty ticket, including the empty string saved when the server sent none, counts
			// as not logged in.
			if (TextUtils.isEmpty(loginTicket)) { // 没有登陆，跳转到登陆界面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			scanTab.setImageResource(R.drawable.siitbtn_scan_def);
			loginTab.setImageResource(R.drawable.siitbtn_login_sel);
			transaction.replace(R.id.id_content, loginFragment);
			break;
		}
		transaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化提示框模板样式
		AlertDialogs.setInitializer(new CustomDialog2.CenterLayoutInitializer());
		setContentView(R.layout.siitactivity_main_fragment);
		initViews();
		mainFragment = new MainFragment();
		loginFragment = new LoginFragment();
		// The first launch and later intents share this path, so each of them ends on the list
		// tab.
		onNewIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bptool.release("123456789");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showMainFragment();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
