/*
 * Shows app notifications for a chat group in one tab per app group, with a button that opens
 * AppDragFragment to reorder the tabs. initSortDate builds the tab list on a worker thread from
 * app-type messages, merging keys that share a label. It then sorts the list with
 * IMHelper.sortTabs and builds the tab strip on the main thread. Each tab page is an
 * AppNotifyFragment for that tab's app keys and the group id from the arguments. sortList is the
 * shared state: the tab strip, the drag screen and page selection all read it, and onDismiss
 * replaces it after a reorder.
 */
package com.galnovex.sns.im.activity.fragment.appnotify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.message.MessageAppExtraManager;
import com.galnovex.sns.im.entity.TabData;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AppHomeFragment extends BaseFragment
		implements ViewPager.OnPageChangeListener, TabCallBack, AppDragFragment.DismissListener {
	private TabHorizontalScrollView tabListView;
	private List<TabData> sortList = new ArrayList<>();

	public static AppHomeFragment newInstance(String chatGroupId) {
		Bundle args = new Bundle();
		args.putString("CHAT_GROUP", chatGroupId);
		AppHomeFragment fragment = new AppHomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_app_home;
	}

	@Override
	protected void initView(LayoutInflater inflater, View v) {
		tabListView = (TabHorizontalScrollView) v
				.findViewById(R.id.tab_listView);
		// The strip's right button opens the drag screen through onValidClick.
		tabListView.showRightButton(tabGragListener);
		tabListView.setOnPageChangeListener(this);
		tabListView.setIsSetLastItemPaddingRight(true);
		if (getActivity() != null) {
			tabListView.setLastItemPaddingRight(DensityUtils.dipTopx(
					getActivity(), 44.0F));
		}
		initSortDate();
	}

	private AntiFastClickListener tabGragListener = new AntiFastClickListener() {
		@Override
		protected void onValidClick(View v) {
			showTabDragFragment();
		}
	};

	/**
	 * Merges by label: if a tab with this name already exists, appKey is added to its keys and
	 * tabData is dropped; otherwise tabData is appended. For two feed messages with keys a and b,
	 * the first adds a feed tab and the second adds b to it. The "all" tab takes part in this name
	 * match too.
	 */
	private void addTabData(List<TabData> data, String label, String appKey,
			TabData tabData) {
		boolean isExist = false;
		for (int i = 0; i < data.size(); i++) {
			TabData tab = data.get(i);
			if (tab.getName().equals(label)) {
				tab.getAppKeys().add(appKey);
				isExist = true;
				break;
			}

		}
		if (!isExist) {
			data.add(tabData);
		}
	}

	private void initSortDate() {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<YYMessage> dataTabs = YYIMChatManager.getInstance()
						.getAppTypeList();
				List<TabData> data = new ArrayList<>();
				// 全部
				TabData tabData = new TabData(
						YYIMChat.getInstance().getAppContext().getString(R.string.im_all), 0, "");
				data.add(tabData);
				for (YYMessage message : dataTabs) {
					// -110 and -100 map to the shared feed and other tabs. Any other type needs a
					// stored app record with a non-empty name, or the message gets no tab.
					int appType = JUMPHelper.getAppId(message.getAppKey());
					// feed消息
					if (appType == -110) {
						addTabData(data, 	YYIMChat.getInstance().getAppContext().getString(R.string.im_feed), message.getAppKey(),
								new TabData(
										YYIMChat.getInstance().getAppContext().getString(R.string.im_feed),
										appType, message.getAppKey()));
						// 其它
					} else if (appType == -100) {
						addTabData(data, YYIMChat.getInstance().getAppContext().getString(R.string.im_other), message.getAppKey(),
								new TabData(
										YYIMChat.getInstance().getAppContext().getString(R.string.im_other),
										appType, message.getAppKey()));
						// 普通消息
					} else {
						YYMessageAppExtra appExtra = MessageAppExtraManager.getInstance().queryApp(
								message.getAppKey());
						if (appExtra != null && !TextUtils.isEmpty(appExtra.getAppName())) {
							addTabData(data, appExtra.getAppName(), appExtra.getAppkey(),
									new TabData(appExtra));
						}
					}
				}
				 // The first tab of the sorted list starts selected, matching the strip's first
				 // page.
				 sortList = IMHelper.sortTabs(getContext(),
				 data, true);
				 sortList.get(0).setSelected(true);
				ESNBaseApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						// The strip is built only if the fragment is still attached when the
						// posted task runs.
						FragmentActivity activity = getActivity();
						if (activity != null) {
							List<ItabData> tabs = new ArrayList<>();
							tabs.addAll(sortList);
							tabListView.initTab(tabs,
									activity.getSupportFragmentManager(), AppHomeFragment.this);
						}
					}
				});
			}
		});
	}

	private void showTabDragFragment() {
		// The drag screen receives the current list and calls back onDismiss; being on the back
		// stack lets its dismiss button remove it with popBackStack.
		AppDragFragment fragment = AppDragFragment.newInstance(sortList);
		fragment.setOnDismissListener(AppHomeFragment.this);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.activity_in_bottom,
				R.anim.activity_out_top);
		transaction.add(R.id.container, fragment, fragment.getClass()
				.getSimpleName());
		// 加入返回栈
		transaction.addToBackStack((String) null);
		transaction.commit();
	}

	@Override
	public Fragment initFragment(int position, int currentTabIndex) {
		// position indexes sortList, so the strip and sortList must stay in the same order;
		// onDismiss updates both together.
		return AppNotifyFragment
				.newInstance(sortList.get(position).getAppKeys(),
						getChatGroupId());
	}

	public String getChatGroupId() {
		return getArguments().getString("CHAT_GROUP");
	}

	@Override
	public void onDismiss(List<TabData> data, boolean isDragChanged) {
		// Without a change, the existing tabs and pages stay as they are.
		if (isDragChanged) {
			// 只有移动才进行排序
			try {
				this.sortList = data;
				int selectIndex = 0;
				List<ItabData> tabs = new ArrayList<>();
				// The selected flag is kept on each TabData, so after a reorder the selected tab
				// is found at its new index; if none is flagged, index 0 is used.
				for (int i = 0; i < this.sortList.size(); i++) {
					final TabData tab = this.sortList.get(i);
					tabs.add(tab);
					if (tab.isSelected()) {
						selectIndex = i;
					}
				}
				tabListView.updateTab(tabs, selectIndex);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// After this, only the current page's tab is flagged, which onDismiss relies on to restore
		// the selection.
		for (TabData tabData : sortList) {
			tabData.setSelected(false);
		}
		sortList.get(position).setSelected(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
