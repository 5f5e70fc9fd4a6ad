/*
 * Lists chat groups from ChatGroupHandler page by page, filtered by the search text, querying on a
 * thread pool and applying results to the adapter on the UI thread. A first-page load returns
 * every active group plus the first 30 inactive ones; each pull-up adds the next 30 inactive
 * groups. A search change or a CHAT_GROUP_CHANGE broadcast resets to the first page and reloads.
 * refreshing and loadSeq, set in getChatGroupListData and cleared or checked in its UI callback,
 * keep pull-ups from stacking and let only the newest load reach updateView. When the activity was
 * started with type 2, a long press offers a dialog that opens the group's info screen.
 */
package com.selrivo.youpu.contacts;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.ChatGroupNewAdapter;
import com.selrivo.youpu.view.PullRefreshPinnedHeaderListView;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.sns.im.activity.ChatGroupInfoActivity;
import com.galnovex.sns.im.adapter.OPDialogAdapter;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsChatGroupFragment extends ContactsGroupFragment {
	private final static String TAG = ContactsGDeptFragment.class
			.getSimpleName();
	private PullRefreshPinnedHeaderListView refreshLv2;
	private Dialog opDialog;
	private ChatGroupNewAdapter mDisAdaptar;
	private List<YYChatGroup> mChaGroupList;
	private boolean refreshing;
	/**
	 * Zero-based page of inactive groups; page 0 also carries all active groups, so it can hold
	 * more than PAGE_SIZE rows.
	 */
	private int page;
	private int loadSeq;
	private static final int PAGE_SIZE = 30;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so the same adapter is bound again when onCreateView
		// reuses the cached rootView.
		mDisAdaptar = new ChatGroupNewAdapter(getContext());
	}
	private ChatGroupChangeReceiver receiver = new ChatGroupChangeReceiver();
	
	public static ContactsChatGroupFragment newInstance() {
		ContactsChatGroupFragment fragment = new ContactsChatGroupFragment();
		return fragment;
	}

	@Override
	public void searchTextChanged(String str) {
		// A new filter always restarts at the first page, so updateView replaces the adapter data
		// instead of appending to the old filter's results.
		page = 0;
		getChatGroupListData(str);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused when the view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.contacts_chatgroup_fragment,
					container, false);
		}
		if (getActivity() instanceof MFragmentActivity) {
			((MFragmentActivity) getActivity()).setProgressCancelable(true);
		}

		searchView = (SearchView) rootView.findViewById(R.id.ll_contacts_search);
		etSearch = searchView.getEditText();
        mEmptyView = (EmptyView) rootView.findViewById(R.id.empty);
        mEmptyView.setIndicatorVisibility(View.GONE);
		mEmptyView.setActionBtnVisibility(View.GONE);
		mEmptyView.setTipImage(R.drawable.none_group);
        etSearch.setHint(R.string.search_normal_group);
        initList(rootView);
		
        // The initial load runs only when mSearchStr is empty, and so lists groups with no filter.
        if(TextUtils.isEmpty(mSearchStr)){
			getChatGroupListData(mSearchStr);
		}
        
        // Any touch on the root hides the keyboard; returning false leaves the event unhandled.
        rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.hideInputMethod(ContactsChatGroupFragment.this.getActivity(), searchView);
				return false;
			}
		});
        
		// Registration failures are swallowed; onDestroy unregisters inside its own try, so a
		// receiver that was never registered does not throw out of onDestroy.
		try{
			if (getActivity() != null) {
				getActivity().registerReceiver(receiver,
						new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));
			}
		}catch(Exception e){
			
		}
		return rootView;
	}
	
	private class ChatGroupChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A change reloads from the first page with whatever is in the search box now,
			// replacing everything the list has paged in.
			page = 0;
			getChatGroupListData(etSearch.getText().toString());
		}
	}

	@Override
	public void onDestroy() {
		try{
			getActivity().unregisterReceiver(receiver);
		}catch(Exception e){
			
		}
		super.onDestroy();
	}

	private void initList(View view) {
		refreshLv2 = (PullRefreshPinnedHeaderListView) view
				.findViewById(R.id.contats_all_lv);
		refreshLv2.setAdapter(mDisAdaptar);
		// Only pull-up from the end is enabled, which is why onPullDownToRefresh does nothing.
		refreshLv2.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshLv2.setOnItemClickListener(this);
		refreshLv2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a load is running, a further pull-up only ends the refresh indicator, so
				// page is not advanced twice before the first result arrives.
				if(ContactsChatGroupFragment.this.refreshing){
					ContactsChatGroupFragment.this.refreshLv2.onRefreshComplete();
					return;
				}
				ContactsChatGroupFragment.this.page++;
				getChatGroupListData(ContactsChatGroupFragment.this.etSearch.getText().toString());
			}

		});
		// The long-press handler is set only when the host activity's intent carries type 2; a
		// missing extra reads as -1 and no handler is set.
		if (getActivity() != null && getActivity().getIntent().getIntExtra("type", -1) == 2){
			refreshLv2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					try {
						// Rows whose item is not a YYChatGroup open nothing, and any exception is
						// ignored.
						Object objc = arg0.getAdapter().getItem(position);
						if (objc instanceof YYChatGroup) {
							initshowDialog(((YYChatGroup)objc).getId());
						}
					} catch (Exception e) {
					}
					// Returning true consumes the long press, so the regular item click does not
					// also fire.
					return true;
				}
			});
		}
		refreshLv2.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				Util.hideInputMethod(ContactsChatGroupFragment.this.getActivity(), arg0);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	/**
	 * Builds a new centered dialog on each call with a single option, group settings; picking it
	 * dismisses the dialog and opens the info page for groupId.
	 */
	private void initshowDialog(final String groupId) {
		opDialog = new Dialog(getActivity(), R.style.DialogStyle);
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_photo_view_op, null, false);
		ListView dialogList = (ListView) dialogView
				.findViewById(R.id.dialog_list);
		final List<String> items = new ArrayList<>();
		items.add(getString(R.string.chat_group_setting));
		dialogList.setAdapter(new OPDialogAdapter(items, getActivity()));
		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				opDialog.dismiss();
				String item = items.get(position);
				// The choice is matched by its label text, so the item list and this check must
				// use the same string resource.
				if (item.equals(getString(R.string.chat_group_setting))) {
					openChatGroupInfoPage(groupId);
				}
			}
		});
		opDialog.setContentView(dialogView);
		Window dialogWindow = opDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// Width is 70% of the screen width, truncated: a 1080-pixel screen gives 756.
		dialogWindow.getAttributes().width = (int) (0.7 * DensityUtils
				.getScreenWidth(getActivity()));
		opDialog.setCanceledOnTouchOutside(true);
		opDialog.show();

	}

	private void openChatGroupInfoPage(String mucRoomId) {
		Intent intent = new Intent(getActivity(), ChatGroupInfoActivity.class);
		// ChatGroupInfoActivity receives the group id under the key EXTRA_CHAT_GROUP_ID.
		intent.putExtra("EXTRA_CHAT_GROUP_ID", mucRoomId);
		getActivity().startActivity(intent);
	}

	/**
	 * Queries run on a pool thread for the page current when they are requested. refreshing is
	 * true from the request until the latest results are handed to the UI.
	 */
	private void getChatGroupListData(final String filter) {
		showProgressDialog();
		ContactsChatGroupFragment.this.refreshing = true;
		final int loadPage = ContactsChatGroupFragment.this.page;
		// For example, a search typed while a pull-up load is running raises loadSeq from 3 to 4,
		// so the pull-up's page never reaches updateView.
		final int seq = ++ContactsChatGroupFragment.this.loadSeq;
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final List<YYChatGroup> result;
				// Inactive offsets grow by PAGE_SIZE: page 0 reads inactive rows 0-29 after all
				// active groups, page 2 reads rows 60-89.
				if(loadPage == 0){
					List<YYChatGroup> activeChatGroups =  ChatGroupHandler.getInstance().getActiveChatGroups(filter);
					List<YYChatGroup> unActiveChatGroups = ChatGroupHandler.getInstance().getUnActiveChatGroups(filter, 
							loadPage * PAGE_SIZE, PAGE_SIZE);
					result = new ArrayList<>();
					result.addAll(activeChatGroups);
					result.addAll(unActiveChatGroups);
				}else{
					result = ChatGroupHandler.getInstance().getUnActiveChatGroups(filter, 
							loadPage * PAGE_SIZE, PAGE_SIZE);
				}
				// If the activity is gone when the query finishes, the results are not delivered.
				if (isActivityExist()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Results of a load superseded by a newer one are dropped.
							if (seq != ContactsChatGroupFragment.this.loadSeq) {
								return;
							}
							// refreshing is cleared only after the sequence check, so a superseded
							// load finishing does not unblock pull-up while a newer one is still
							// running.
							ContactsChatGroupFragment.this.mChaGroupList = result;
							ContactsChatGroupFragment.this.refreshing = false;
							updateView(filter);
						}
					});
				}
			}
		});
	}

	/**
	 * Applies mChaGroupList to the adapter, replacing on page 0 and appending otherwise; page here
	 * matches the load that passed the sequence check, since every change to page is followed at
	 * once by a new load.
	 */
	private void updateView(final String str) {
		if (this.isActivityExist()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if (TextUtils.isEmpty(str)) { // 没有输入过滤条件-----
						mDisAdaptar.setSearchStr(str);
						if(page == 0){
							mDisAdaptar.setData(mChaGroupList);
						}else{
							mDisAdaptar.addData(mChaGroupList);
						}
						mEmptyView.setTipTextId(R.string.discuss_none_tip);
						// With no filter and no groups the search bar is hidden; with a filter it
						// is always shown.
						searchView.setVisibility(mDisAdaptar.isEmpty() ? View.GONE
								: View.VISIBLE);
					} else { // 输入了过滤条件
						// The empty-state text embeds the filter string and is rendered as HTML.
						mEmptyView.setTipText(Html.fromHtml(getString(
								R.string.no_search_content, str)));
						searchView.setVisibility(View.VISIBLE);
						mDisAdaptar.setSearchStr(str);
						if(page == 0){
							mDisAdaptar.setData(mChaGroupList);
						}else{
							mDisAdaptar.addData(mChaGroupList);
						}
					}
					// Ends the pull-up indicator, then shows the empty view exactly when the
					// adapter holds no rows after the update.
					refreshLv2.onRefreshComplete();
					mEmptyView.setVisibility(
							mDisAdaptar.isEmpty() ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
}
