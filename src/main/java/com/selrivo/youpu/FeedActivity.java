/*
 * Hosts the feed screen. init inflates the layout, puts a fresh FeedFragment into the fragment
 * container, then wires the nav bar so its clicks come back to onClick. onClick closes the screen,
 * opens the fragment's filter popup anchored on the nav bar, or passes any other view on to the
 * fragment.
 */
package com.selrivo.youpu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selrivo.youpu.feed.FeedFragment;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * 信息流
 */
public class FeedActivity extends MFragmentActivity2 implements View.OnClickListener, INavBar {

	private NavBar navBar;

	private FeedFragment feedFragment;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feed);
		// init must run before any click, because onClick relies on feedFragment and navBar, which
		// are set only here.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		feedFragment = new FeedFragment();
		transaction.replace(R.id.fragment, feedFragment);
		transaction.commit();
		initNavBar();
		initExtras();
	}

	private void initNavBar() {
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(this);
	}

	private void initExtras() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left_bt:
			finish();
			break;
		case R.id.nav_tv:
			feedFragment.showFilterPopup(navBar);
			break;
		default:
			feedFragment.onClick(v);
			break;
		}
	}

	/**
	 * 登录模式是否不为1
	 * 
	 * @return
	 */
	public boolean isLoginPatternOther() {
		int pattern = UserInfoManager.getInstance().getLoginInfo().getPattern();
		return pattern != 1;
	}

	@Override
	public void updateNavTitle(String title) {
		navBar.setTitle(title);
	}

	@Override
	public NavBar getNavBar() {
		return navBar;
	}
}
