/*
 * Lets the user pick a share target from recent chats, a search bar or one of three group pickers,
 * and hands the chosen target to the user-select listener as a YYChatGroup. Each picker launch
 * starts a selection process in the shared ContactSelectManager under this fragment's watchId and
 * a fresh proc id, then opens the picker screen for a result. Results come back two ways: the
 * SelectWatcher processor set up in onCreate turns streamed selections into groups, and
 * onActivityResult reads the final ContactSelectOutput by the stored proc id. The watcher is
 * registered in onCreate, before any click can start a selection, and is unregistered in
 * onDestroy.
 */
package com.galnovex.sns.im.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.MGroupType;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.manager.ContactSelectOutput;
import com.galnovex.chaoke.base.esn.manager.ISelectFilter;
import com.galnovex.chaoke.base.esn.manager.ISelectProcesser;
import com.galnovex.chaoke.base.esn.manager.SelectWatcher;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.ui.widget.SearchBar;
import com.galnovex.sns.im.util.JUMPHelper;

public class ShareFragment extends RecentRosterFragment implements
		View.OnClickListener {

	private static final int REQUEST_CODE_NEW_CHAT = 1;
	/**
	 * Request codes for the three picker launches; onActivityResult compares against them to know
	 * which stored proc id to read back.
	 */
	private static final int REQUEST_CODE_SELECT_CHATGROUP = 2;
	private static final int REQUEST_CODE_SELECT_GROUP = 3;
	private static final int REQUEST_CODE_SELECT_ALL_GROUP = 4;

	private View createNewChat; // 创建聊天
	private View selectAllGroup;
	private View container;

	/**
	 * Identifies this fragment's watcher; set once in onCreate from the clock and checked by the
	 * filter so that selections addressed to other watchers are ignored.
	 */
	private String watchId;
	private SelectWatcher watcher;
	private ContactSelectManager selectManager;

	/**
	 * Proc id of the latest launch of each picker; null until that picker is first opened,
	 * overwritten on every reopen, and compared in both the processor and onActivityResult.
	 */
	private String chatProcId, groupProcId, allGroupProcId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cloud_disk_share;
	}

	@Override
	protected void initView(LayoutInflater inflater, View parent) {
		super.initView(inflater, parent);

		// The search bar hides the two header rows while a query is shown and restores them when
		// cleared; clearing runs an empty search so the full list comes back.
		SearchBar mSearchBar = new SearchBar(getActivity()) {

			@Override
			public boolean isCancle() {
				return false;
			}

			@Override
			public boolean isImmediateSearch() {
				return true;
			}

			@Override
			public int setHintContent() {
				return R.string.search;
			}

			@Override
			public void clearClick() {
				showHead(View.VISIBLE);
				ShareFragment.this.search("", true);
			}

			@Override
			public void searchContent(String searchContent) {
				showHead(View.GONE);
				ShareFragment.this.search(searchContent, true);
			}

			@Override
			protected void onEnterDown(String searchContent) {
				ShareFragment.this.search(searchContent, false);
			}

			private void showHead(int state) {
				createNewChat.setVisibility(state);
				selectAllGroup.setVisibility(state);
			}

		};
		((LinearLayout) parent.findViewById(R.id.container)).addView(mSearchBar, 1);

		createNewChat = parent.findViewById(R.id.create_new_chat);
		createNewChat.setOnClickListener(this);

		selectAllGroup = parent.findViewById(R.id.select_all_group);
		selectAllGroup.setOnClickListener(this);

		container = parent.findViewById(R.id.scroll_containr);
		// Any touch on the scroll area hides the keyboard; returning false leaves the event
		// unconsumed, so normal scrolling and clicks still work.
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.hideInputMethod(getActivity(), v);
				return false;
			}
		});

		// Every scroll-state change, including the start of a drag, hides the keyboard.
		mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Util.hideInputMethod(getActivity(), view);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The cast requires the host activity to be a ShareActivity; with any other host this
		// click throws ClassCastException.
		if (id == R.id.create_new_chat) { // 创建聊天
			((ShareActivity) getFragmentActivity()).openSelectUserPage();
		} else if (id == R.id.select_chatgroup) { // 群聊

			// Each picker branch runs the same steps in order: build the input, mint a proc id
			// from the current time, start the select process under watchId, then dispatch
			// SELECT_CONTACTS with that id so the picker screen reports into the same process; the
			// request code chosen in onJump routes the result.
			ContactSelectInput input = ContactSelectInput.newInput();
			input.model = 65536;
			input.action = "intent.action.share";
			input.navTitle = getString(R.string.im_my_normal_group);
			input.selectGroup = SelectGroupData.SelectCategory.SELECT_DISCUSSION;
			// The id is kept in a field because the processor and onActivityResult both find this
			// launch's output by it.
			chatProcId = String.valueOf(System.currentTimeMillis());
			selectManager.startSelect(watchId, chatProcId, input);
			Bundle bundle = new Bundle();
			bundle.putString("extra_selector_id",
					chatProcId);
			bundle.putString("nav_title",
					getString(R.string.im_my_normal_group));
			DispatchManager.getInstance().dispatchEvent(
					DispatchAction.SELECT_CONTACTS, getActivity(), bundle,
					new IJumpCallBack() {

						@Override
						public void onJump(Intent intent) {
							startActivityForResult(intent,
									REQUEST_CODE_SELECT_CHATGROUP);
						}
					});

		} else if (id == R.id.select_group) { // 群组

			ContactSelectInput input = ContactSelectInput.newInput();
			input.model = 65536;
			input.action = "intent.action.share";
			// Differs from the group-chat branch only in the select category, the title and the
			// request code.
			input.selectGroup = SelectGroupData.SelectCategory.SELECT_QUNZU;
			input.navTitle = getString(R.string.im_my_internal_group);
			groupProcId = String.valueOf(System.currentTimeMillis());
			selectManager.startSelect(watchId, groupProcId, input);

			Bundle bundle = new Bundle();
			bundle.putString("extra_selector_id",
					groupProcId);
			bundle.putString("nav_title",
					getString(R.string.im_my_internal_group));
			DispatchManager.getInstance().dispatchEvent(
					DispatchAction.SELECT_CONTACTS, getActivity(), bundle,
					new IJumpCallBack() {

						@Override
						public void onJump(Intent intent) {
							startActivityForResult(intent,
									REQUEST_CODE_SELECT_GROUP);
						}
					});

		} else if (id == R.id.select_all_group) {
			ContactSelectInput input = ContactSelectInput.newInput();
			input.model = 65536;
			input.action = "intent.action.share";
			// onActivityResult branches on the returned group type to decide how to build the id
			// for this picker.
			input.selectGroup = SelectGroupData.SelectCategory.SELECT_GROUP;
			input.navTitle = getString(R.string.im_my_group);
			allGroupProcId = String.valueOf(System.currentTimeMillis());
			selectManager.startSelect(watchId, allGroupProcId, input);

			Bundle bundle = new Bundle();
			bundle.putString("extra_selector_id",
					allGroupProcId);
			bundle.putString("nav_title",
					getString(R.string.im_my_group));
			DispatchManager.getInstance().dispatchEvent(
					DispatchAction.SELECT_CONTACTS, getActivity(), bundle,
					new IJumpCallBack() {

						@Override
						public void onJump(Intent intent) {
							startActivityForResult(intent,
									REQUEST_CODE_SELECT_ALL_GROUP);
						}
					});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id comes from the clock at creation, so fragment instances created in different
		// milliseconds register under different ids.
		watchId = String.valueOf(System.currentTimeMillis());
		watcher = SelectWatcher.newInstance(watchId);
		watcher.setProcesser(new ISelectProcesser() {

			@Override
			public void process(ISelectUser user, boolean isDone,
					String procName) {
				// Selections are routed by procName: the group-chat process maps a non-GROUP user
				// straight to a chat-group id, while the group process builds the id from the
				// parsed user id plus the current user's QzId; any other proc name, including the
				// all-group one, is ignored here.
				if (!TextUtils.isEmpty(chatProcId)
						&& chatProcId.equals(procName)) {
					if (user.getType() != ISelectUser.MType.GROUP) {

						YYChatGroup vgroup = new YYChatGroup();
						vgroup.setChatGroupId(user.getId());

						getUserSelectListener().onUserclick(vgroup);
					}
				} else if (!TextUtils.isEmpty(groupProcId)
						&& groupProcId.equals(procName)) {
					if (user.getType() != ISelectUser.MType.GROUP) {

						YYChatGroup vgroup = new YYChatGroup();
						vgroup.setChatGroupId(JUMPHelper.buildImGroupIdWithQz(
								JUMPHelper.safeParseInt(user.getId()),
								UserInfoManager.getInstance().getQzId()));

						getUserSelectListener().onUserclick(vgroup);
					}
				}
			}
		});
		// Accepts an event only when its watchId equals this fragment's, so results from selection
		// processes started elsewhere never reach the processor.
		watcher.setFilter(new ISelectFilter() {

			@Override
			public boolean filt(String filtId, String watchId) {
				return watchId.equals(ShareFragment.this.watchId);
			}
		});
		selectManager = ContactSelectManager.getInstance();
		// Must happen before any picker click, since startSelect reports back through this
		// watcher.
		selectManager.regist(watcher);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the regist call in onCreate.
		selectManager.unregist(watcher);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker causes no listener call. Each branch reads
		// the output stored under the proc id of its own launch.
		if (requestCode == REQUEST_CODE_SELECT_CHATGROUP
				&& resultCode == Activity.RESULT_OK) {
			ContactSelectOutput output = ContactSelectManager
					.getContactSelectOutput(chatProcId);

			YYChatGroup group = new YYChatGroup();
			group.setAvatar(output.user.getAvatar());
			group.setChatGroupName(output.user.getName());
			group.setChatGroupId(output.user.getId());
			group.setMemberCount(output.user.getTotal());

			getUserSelectListener().onUserclick(group);
		} else if (requestCode == REQUEST_CODE_SELECT_GROUP
				&& resultCode == Activity.RESULT_OK) {
			ContactSelectOutput output = ContactSelectManager
					.getContactSelectOutput(groupProcId);

			YYChatGroup group = new YYChatGroup();
			// Here the id is built from the picked group's own space id, unlike the processor,
			// which uses the current user's QzId.
			group.setChatGroupId(JUMPHelper.buildImGroupIdWithQz(
					JUMPHelper.safeParseInt(output.user.getId()),
					output.user.getSpaceId()));
			group.setAvatar(output.user.getAvatar());
			group.setChatGroupName(output.user.getName());
			group.setMemberCount(output.user.getTotal());

			getUserSelectListener().onUserclick(group);
		} else if (requestCode == REQUEST_CODE_SELECT_ALL_GROUP
				&& resultCode == Activity.RESULT_OK) {
			ContactSelectOutput output = ContactSelectManager
					.getContactSelectOutput(allGroupProcId);

			YYChatGroup group = new YYChatGroup();
			// A TYPE_GROUP pick gets an id built from its numeric id and space id, a TYPE_DISS
			// pick keeps its raw id; any other type leaves the id unset while the avatar, name and
			// count are still filled and the listener still fires.
			if (output.user.getGroupType() == MGroupType.TYPE_GROUP) {
				group.setChatGroupId(JUMPHelper.buildImGroupIdWithQz(
						JUMPHelper.safeParseInt(output.user.getId()),
						output.user.getSpaceId()));
			} else if (output.user.getGroupType() == MGroupType.TYPE_DISS) {

				group.setChatGroupId(output.user.getId());
			}
			group.setAvatar(output.user.getAvatar());
			group.setChatGroupName(output.user.getName());
			group.setMemberCount(output.user.getTotal());

			getUserSelectListener().onUserclick(group);

		}

	}

}
