/*
 * Shows search results for a keyword in one of two layouts, picked from the launching intent's
 * extras. With a search type it lists one category (groups, teams, messages, public accounts,
 * users or to-do items) under a header and adds a live search bar. With no type it lists the
 * messages of one chat that match the key, or, if no key was given, one member's messages in that
 * chat. Results are built off the main thread in preSearchView and handed to the adapter on the UI
 * thread. Tapping a row opens a nested instance of this screen, a to-do detail, a chat, or a
 * registered custom click callback.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ShareSearchManager;
import com.galnovex.sns.im.adapter.oldnotify.ESNNotifyEnum;
import com.galnovex.sns.im.adapter.search.SearchResultAdapter;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.entity.SearchValue;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.listener.ShareCustomClickManager;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.widget.SearchBar;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Nearly all of its state comes from the intent extras, read again on each call, plus the mutable
 * key field that the search bar replaces.
 */
public class SearchMessageDetailActivity extends SimpleTopbarActivity {
	
	/**
	 * Its adapter is always the SearchResultAdapter built in init, and its empty view is set only
	 * in member mode.
	 */
	private ListView searchListView;
	private SearchResultAdapter adapter;
	/**
	 * Current search text: it starts from the SEARCH_KEY extra and is replaced on every search bar
	 * change, so later loads use the typed text rather than the original extra.
	 */
	private String key;
	private SearchBar mSearchBarView;
	/**
	 * Intent extra keys; the start methods fill all of them except SEARCH_MEMBER_ID.
	 */
	public static final String CHAT_GROUP_ID = "CHAT_GROUP";
	public static final String CHAT_GROUP_NAME = "CHAT_GROUP_NAME";
	public static final String CHAT_GROUP_TYPE = "CHAT_GROUP_TYPE";
	public static final String SEARCH_MEMBER_ID = "SEARCH_MEMBER_ID";
	public static final String SEARCH_KEY = "SEARCH_KEY";
	public static final String SEARCH_TYPE = "SEARCH_TYPE";
	public static final String CUSTOM_USER_CLICK = "CUSTOM_USER_CLICK";
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// initView reads the search type to decide on the search bar, so it must run after
		// setContentView and before the adapter exists.
		setContentView(R.layout.activity_search_message_detail);
		initView();
		key = getIntent().getStringExtra(SEARCH_KEY);
		// The adapter's boolean is false when a category type was given and true for the
		// single-chat layout; both branches then load the first results.
		if(getSearchType()!=-1){
			adapter = new SearchResultAdapter(this, false);
			searchListView.setAdapter(adapter);
			updateUI();
		}else{
			adapter = new SearchResultAdapter(this, true);
			searchListView.setAdapter(adapter);
			updateUI();
		}
		
		// The "no results" view is attached only when listing a member's messages; keyword layouts
		// show a blank list.
		if (isSearchMessageByMember()) {
			searchListView.setEmptyView(findViewById(R.id.empty));
		}

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Rows come from the adapter rather than the click's parent argument, so
					// positions map straight to the list built by preSearchView.
					SearchValue value = (SearchValue)searchListView.getAdapter().getItem(position);
					// A custom click replaces all default navigation, but only while a callback is
					// still registered; the manager is given this activity before the call.
					if(isCustomClick()&&ShareCustomClickManager.getInstance().getShareCustomClick()!=null){//回调
						ShareCustomClickManager.getInstance().setActivity(SearchMessageDetailActivity.this);
						ShareCustomClickManager.getInstance().getShareCustomClick().onUserclick(value);
					}else{
						// A row that aggregates several hits opens a nested detail screen with
						// search type -1, which shows that chat's messages matching the current
						// key. For a one-to-one chat the title is the peer's name, or the file
						// transfer assistant label when the id is the user's own.
						if(value.getCount()>1){
							String title = value.getName();
							if(value.getChatType().equals("chat")){
								if(JUMPHelper.isOwn(value.getId())){
									title = getString(R.string.file_transfer_assistant);
								}else{
									title = value.getOppName();
								}
							}
							start(SearchMessageDetailActivity.this,value.getId(),title,value.getChatType(),getSearchKey(),-1);
						}else{
							// Single hits go to the to-do detail in the to-do category and to the
							// chat page in every other case.
							if(getSearchType()==SearchResultTypeEnum.TODO_ITEMS.ordinal()){
								IMHelper.jumpToTodoDetail(SearchMessageDetailActivity.this, value.getItem());
							}else{
								openChatPage(value);
							}
						}
					}
			}
		});

		// The bar exists only when a search type was given; it starts out holding the current key.
		if (mSearchBarView != null) {
			mSearchBarView.setDefautText(getSearchKey());
		}
	}

	
	@Override
	public void finish() {
		// Clears the shared callback so a later screen does not reuse it; screens without custom
		// click leave it alone.
		if(isCustomClick()){
			ShareCustomClickManager.getInstance().clear();
		}
		super.finish();
	}
	
	
	/**
	 * Each call starts a new background load. Calls that overlap are not cancelled, so the list
	 * shows whichever load finishes last.
	 */
	private void updateUI() {
		showProgressDialog(R.string.txt_loading);
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// The database and contact lookups run on the pool thread; only the adapter update
				// and the dialog dismissal are posted back to the UI thread.
				final List<SearchValue> list = preSearchView();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.updateUI(list,getSearchKey());
						dismissProgressDialog();
					}
				});
			}
		});
		
	}
	
	/**
	 * Launches without custom click; use searchType -1 for the single-chat layout.
	 */
	public static void start(Context context,String chatgroupId,String userName,String chatGroupType,String searchKey,int searchType) {
	
		start(context, chatgroupId, userName, chatGroupType, searchKey,searchType, false);
	}
	
	public static void start(Context context,String chatgroupId,String userName,String chatGroupType,String searchKey,int searchType,boolean isCustomClick) {
		Intent intent = new Intent(context, SearchMessageDetailActivity.class);
		intent.putExtra(CHAT_GROUP_ID, chatgroupId);
		intent.putExtra(CHAT_GROUP_NAME, userName);
		intent.putExtra(CHAT_GROUP_TYPE, chatGroupType);
		intent.putExtra(SEARCH_KEY, searchKey);
		intent.putExtra(SEARCH_TYPE, searchType);
		intent.putExtra(CUSTOM_USER_CLICK, isCustomClick);
		context.startActivity(intent);
	}
	
	/**
	 * Looks up the list and container and, only when a search type was given, inserts the search
	 * bar at index 0 so it sits above the list. Both listeners hide the keyboard.
	 */
	private void initView() {
		searchListView = (ListView) findViewById(R.id.search_result);
		LinearLayout searchContainer = (LinearLayout) findViewById(R.id.ll_search_container);
		if(getSearchType()!=-1){
			mSearchBarView = new SearchBar(this) {
	
				@Override
				public boolean isImmediateSearch() {
					// Immediate search: searchContent fires as the text changes, and each change
					// reloads through searchByKey.
					return true;// 是否是即时搜索
				}
	
				@Override
				public void searchContent(String content) {
					searchByKey(content);
				}
	
				@Override
				public boolean isCancle() {
					return false;// 是否取消,true取消
				}
	
				@Override
				public void clearClick() {
					// Clearing the bar searches with an empty string. Member mode is decided by
					// the original intent extra, so this does not switch into it.
					searchByKey("");
				}
	
				@Override
				public int setHintContent() {
					return R.string.search;// 设置搜索框hint text
				}
			};
			searchContainer.addView(mSearchBarView, 0);
		}
		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Util.hideInputMethod(SearchMessageDetailActivity.this, view);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		searchContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.hideInputMethod(SearchMessageDetailActivity.this, v);
				// Returns false so the touch still reaches the container's children after the
				// keyboard is hidden.
				return false;
			}
		});
	}
	
	/**
	 * Ignored until the adapter exists, so bar events that fire before init creates the adapter
	 * change neither the key nor the list.
	 */
	private void searchByKey(String key) {
		try {
			if (adapter != null) {
				this.key = key;
				updateUI();
			}
		} catch (Exception e) {
			// ignore
		}

	}

	/**
	 * 为空,表示通过成员搜索消息
	 */
	private boolean isSearchMessageByMember() {
		// Checks the launch extra, not the key field, so the mode set at launch lasts for the
		// screen's whole life.
		return TextUtils.isEmpty(getIntent().getStringExtra(SEARCH_KEY));

	}

	@Override
	protected Object getTopbarTitle() {
		// Member mode wins over any search type. Search type -1 or an unknown type falls through
		// to the chat group name extra.
		if (isSearchMessageByMember()) {
			return getString(R.string.group_search_message_by_member);
		}
		if(getSearchType()==SearchResultTypeEnum.CHATGROUP.ordinal()){
			return getString(R.string.search_group_text);
		}else if(getSearchType()==SearchResultTypeEnum.TEAM.ordinal()){
			return getString(R.string.search_team_text);
		}else if(getSearchType()==SearchResultTypeEnum.MESSAGE.ordinal()){
			return getString(R.string.search_chat_text);
		}else if(getSearchType()==SearchResultTypeEnum.PUBLIC_ACCOUNT.ordinal()){
			return getString(R.string.search_pubaccount_text);
		}else if(getSearchType()==SearchResultTypeEnum.USER.ordinal()){
			return getString(R.string.search_user_text);
		}else if(getSearchType()==SearchResultTypeEnum.TODO_ITEMS.ordinal()){
			return getString(R.string.search_todo_text);
		}else{
			return getChatGroupName();
		}
	}
	

	// 进入聊天页面.
	private void openChatPage(SearchValue value) {


		if (value != null) {
			try {
				// The date is passed to the chat screen as EXTRA_INIT_MESSAGE_DATE, so the chat
				// can open at the matched message.
				final String chatgroupId = value.getId();
				String type = value.getChatType();
				final long date = value.getDate();
				YYPubAccount account = null;
				// A public account is looked up only for public-account chats, and it gets the
				// app-page route only if it has a business id.
				if(value.getChatType().equals("pubaccountchat")){
					account = YYIMChatManager.getInstance().queryPubAccount(chatgroupId);
				}
				if(account!=null&&!TextUtils.isEmpty(account.getBusinessId())){
					// On a pool thread, marks the account's messages with state 2 and fetches
					// messages 0 to 15, while the app page opens at once without waiting.
					CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// 设置所有消息都为已读状态.
							YYIMChatManager.getInstance().batchUpdateMessageState(chatgroupId, 2);
							YYIMChatManager.getInstance().getMessage(chatgroupId, "pubaccountchat", 0, 0 + 15);

						}
					});
					YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewAppPage(this,account.getBusinessId(),JUMPHelper.getQzid(account.getId())+"");
					// Records a click event and then a view event, both keyed by the business id.
					DataCollectionManager.getInstance().collectionData(
							account.getBusinessId(), "click", "0");
					DataCollectionManager.getInstance().collectionData(
							account.getBusinessId(), "view", "0");
				}else{
					// Two reserved chat ids open their own notice screens; every other id opens
					// ChatActivity with the id, chat type and message date.
					if (chatgroupId.equals("notify_app")) {
						// 跳原来的app页面
						AppNotifyActivity.start(this, chatgroupId);
					} else if (chatgroupId.equals("notify_vmail")) {
						// 跳原来的微帖页面
						OldNotifyActivity.start(this, chatgroupId, ESNNotifyEnum.micropost, 0);
					}  else {
						Intent chatIntent = new Intent(this, ChatActivity.class);
						chatIntent.putExtra("EXTRA_CHAT_GROUP_ID", chatgroupId);
						chatIntent.putExtra("EXTRA_CHAT_GROUP_TYPE", type);
						chatIntent.putExtra("EXTRA_INIT_MESSAGE_DATE", date);
						startActivity(chatIntent);
					}
				}
				
				// Runs on every successful route; any exception along the way is swallowed, so a
				// failed open leaves the user on this screen.
				Util.hideInputMethod(this);
			} catch (Exception e) {
				// ignore
			}
		}

	}
	
	/**
	 * Searches the single chat named by the CHAT_GROUP_ID extra. The header row is added only when
	 * there are matches, so no hits means an empty list.
	 */
	private List<SearchValue> getMessagesByKey(String key){
		List<SearchValue> values = new ArrayList<SearchValue>();
		List<YYMessage> messages = YYIMChatManager.getInstance().getMessagesByKey(getChatGroupId(),key);
		if(messages.size()>0){
			values.add(new SearchValue(getString(R.string.search_chat_text),SearchResultTypeEnum.MODULE));
			for (YYMessage message : messages) {
				values.add(new SearchValue(this,message));
			}
		}
		return values;
	}

	/**
	 * Returns an empty list, with no header, when either the chat id or the member id is missing.
	 */
	private List<SearchValue> getMessagesByMemberId(String memberId){
		List<SearchValue> list = new ArrayList<SearchValue>();
		if(getChatGroupId()!=null&&memberId!=null){
			List<YYMessage> messages = YYIMChatManager.getInstance().getGroupMessagesByMemberId(getChatGroupId(), memberId);
			if(messages.size()>0){
				for (YYMessage message : messages) {
					list.add(new SearchValue(this,message));
				}
			}
		}
		return list;
	}
	
	/**
	 * Typed branches always start with a header row, even when no results follow. Member mode and
	 * the untyped keyword mode return only what their lookups found.
	 */
	private List<SearchValue> preSearchView(){
		List<SearchValue> values;
		if(isSearchMessageByMember()){
			values = getMessagesByMemberId(getSearchMemberId());
		}else{
			if(getSearchType()==SearchResultTypeEnum.CHATGROUP.ordinal()){
				values = new ArrayList<SearchValue>();
				values.add(new SearchValue(getResources().getString(R.string.search_group_text),SearchResultTypeEnum.MODULE));
				
				// Merges matches by group name with matches through group members, so each group
				// id appears once. Each name match is replaced by the member match with the same
				// id, which is then removed. Example: names [A,B] and members [B',C] give [A,B']
				// with [C] left over, then [A,B',C] before sorting. The inner loop runs backwards
				// so removing an item never shifts indices it has yet to visit.
				List<SearchValue> groupName =getChatGroupsByKey(getSearchKey(),-1);
				List<SearchValue> groupMap = getChatGroupMemberAndGroupInfo(getSearchKey(),-1);
				if(groupName.size() > 0) {
					for (int i = 0; i < groupName.size() ; i++) {
						for (int j = groupMap.size() - 1; j >= 0; j--) {
							if(groupName.get(i).getId().equals(groupMap.get(j).getId())){
								groupName.set(i,groupMap.get(j));
								groupMap.remove(j);
							}
						}
					}
				}
				if(groupMap.size()>0){
					groupName.addAll(groupMap);
				}
				chatGroupSort(groupName);
				values.addAll(groupName);
			}else if(getSearchType()==SearchResultTypeEnum.TEAM.ordinal()){
				values = new ArrayList<SearchValue>();
				values.add(new SearchValue(getResources().getString(R.string.search_team_text),SearchResultTypeEnum.MODULE));
				
				// Same merge and sort as the group branch, fed by the team lookups.
				List<SearchValue> groupName =getTeamGroupsByKey(getSearchKey(),-1);
				List<SearchValue> groupMap = getTeamGroupMemberAndGroupInfo(getSearchKey(),-1);
				if(groupName.size() > 0) {
					for (int i = 0; i < groupName.size() ; i++) {
						for (int j = groupMap.size() - 1; j >= 0; j--) {
							if(groupName.get(i).getId().equals(groupMap.get(j).getId())){
								groupName.set(i,groupMap.get(j));
								groupMap.remove(j);
							}
						}
					}
				}
				if(groupMap.size()>0){
					groupName.addAll(groupMap);
				}
				chatGroupSort(groupName);
				values.addAll(groupName);
			}else if(getSearchType()==SearchResultTypeEnum.MESSAGE.ordinal()){
				values = new ArrayList<SearchValue>();
				values.add(new SearchValue(getResources().getString(R.string.search_chat_text),SearchResultTypeEnum.MODULE));
				values.addAll(getMessagesByKey(getSearchKey(),-1));
			}else if(getSearchType()==SearchResultTypeEnum.PUBLIC_ACCOUNT.ordinal()){
				values = new ArrayList<SearchValue>();
				values.add(new SearchValue(getResources().getString(R.string.search_pubaccount_text),SearchResultTypeEnum.MODULE));
				values.addAll(getPubAccountByKey(getSearchKey(),-1));
			}else if(getSearchType()==SearchResultTypeEnum.USER.ordinal()){
				values = new ArrayList<SearchValue>();
				values.add(new SearchValue(getResources().getString(R.string.search_user_text),SearchResultTypeEnum.MODULE));
				values.addAll(getUsersByKey(getSearchKey(),-1));
			}else if(getSearchType()==SearchResultTypeEnum.TODO_ITEMS.ordinal()){
				values = new ArrayList<SearchValue>();
				values.add(new SearchValue(getResources().getString(R.string.search_todo_text),SearchResultTypeEnum.MODULE));
				values.addAll(getTodoItemsByKey(getSearchKey(),-1));
			}else{
				values = getMessagesByKey(getSearchKey());
			}
		}
		return values;
	}
	
	private void chatGroupSort(List<SearchValue> list){
		// Newest activity first. It compares values instead of subtracting them, so large
		// timestamps cannot overflow the int result. Collections.sort is stable, so ties keep
		// their merged order.
		Collections.sort(list,new Comparator<SearchValue>() {
			@Override
			public int compare(SearchValue o1, SearchValue o2) {
				if (o1.getActiveTs() > o2.getActiveTs()){
					return -1;
				}
				else if (o1.getActiveTs() < o2.getActiveTs()){
					return 1;
				}
				else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * Searches users through the provider registered in ShareSearchManager, passing the limit
	 * through unchanged.
	 */
	public List<SearchValue> getUsersByKey(String key,int count){
		List<SearchValue> list = new ArrayList<SearchValue>();
		List<ContactsMember> members = ShareSearchManager.getInstance().getSearchUserLister().searchUser(key,1,count);
		for (ContactsMember member : members) {
			list.add(new SearchValue(member));
		}
		return list;
	}
	
	public List<SearchValue> getChatGroupsByKey(String key,int count){
		List<SearchValue> list = new ArrayList<SearchValue>();
		List<YYChatGroup> groups = YYIMChatManager.getInstance().getChatGroupsByKey(key,count);
		//筛选chatGroup--群组展示
		for (YYChatGroup group : groups) {
			// Only ids that start with "group" are built with true; every other id, including
			// "jgroup" and "sgroup", is built with false.
			if(group.getId().startsWith("group")||group.getId().startsWith("jgroup")||group.getId().startsWith("sgroup")){
				if(group.getId().startsWith("group")){//公开群
					list.add(new SearchValue(group,true));
				}else{//非公开群
					list.add(new SearchValue(group,false));
				}
			}else{
				list.add(new SearchValue(group,false));
			}
		}
		return list;
	}
	
	public List<SearchValue> getChatGroupMemberAndGroupInfo(String key,int count) {
		List<SearchValue> list = new ArrayList<SearchValue>();
		// Finds groups by member matches rather than by name; it sets the flag the same way as
		// getChatGroupsByKey.
		List<YYChatGroup> groups = YYIMChatManager.getInstance().getChatGroupMemberAndGroupInfo(key,count);
		//筛选chatGroup--群组展示
		for (YYChatGroup group : groups) {
			if(group.getId().startsWith("group")||group.getId().startsWith("jgroup")||group.getId().startsWith("sgroup")){
				if(group.getId().startsWith("group")){//公开群
					list.add(new SearchValue(group,true));
				}else{//非公开群
					list.add(new SearchValue(group,false));
				}
			}else{
				list.add(new SearchValue(group,false));
			}
		}
		return list;
	}
	
	public List<SearchValue> getTeamGroupsByKey(String key,int count){
		List<SearchValue> list = new ArrayList<SearchValue>();
		// Team lookup; it sets the same flag by id prefix as the group methods.
		List<YYChatGroup> groups = YYIMChatManager.getInstance().getTeamGroupsByKey(key,count);
		for (YYChatGroup group : groups) {
			if(group.getId().startsWith("group")||group.getId().startsWith("jgroup")||group.getId().startsWith("sgroup")){
				if(group.getId().startsWith("group")){//公开群
					list.add(new SearchValue(group,true));
				}else{//非公开群
					list.add(new SearchValue(group,false));
				}
			}else{
				list.add(new SearchValue(group,false));
			}
		}			
		return list;
	}
	
	public List<SearchValue> getTeamGroupMemberAndGroupInfo(String key,int count) {
		List<SearchValue> list = new ArrayList<SearchValue>();
		List<YYChatGroup> groups = YYIMChatManager.getInstance().getTeamGroupMemberAndGroupInfo(key,count);
		for (YYChatGroup group : groups) {
			if(group.getId().startsWith("group")||group.getId().startsWith("jgroup")||group.getId().startsWith("sgroup")){
				if(group.getId().startsWith("group")){//公开群
					list.add(new SearchValue(group,true));
				}else{//非公开群
					list.add(new SearchValue(group,false));
				}
			}else{
				list.add(new SearchValue(group,false));
			}
		}                
		return list;
	}
	
	public List<SearchValue> getTodoItemsByKey(String key,int count){
		List<SearchValue> list = new ArrayList<SearchValue>();
		// A null or empty result from the to-do store gives an empty list.
		List<YYTodoItem> todo = ToDoCenterHandler.getInstance().getTodoItemsByKey(key,count);
		if(todo!=null&&todo.size()>0){
			for (YYTodoItem item : todo) {
				list.add(new SearchValue(item));
			}
		}
		return list;
	}
	
	public List<SearchValue> getPubAccountByKey(String key,int count){
		List<SearchValue> list = new ArrayList<SearchValue>();
		// The count argument is not used here; IMHelper runs the search with this activity as
		// context.
		List<YYPubAccount> pub = IMHelper.searchPubAccounts(key,this);
		if(pub!=null&&pub.size()>0){
			for (YYPubAccount yyPubAccount : pub) {
				list.add(new SearchValue(yyPubAccount));
			}
		}
		return list;
	}
	
	public List<SearchValue> getMessagesByKey(String key,int count){
		List<SearchValue> list = new ArrayList<SearchValue>();
		// Searches messages across all chats, unlike the single-argument overload, which is
		// limited to one chat.
		List<YYMessage> messages = YYIMChatManager.getInstance().getMessageByKey(key,count);
		for (YYMessage message : messages) {
			list.add(new SearchValue(this,message));
		}
		return list;
	}
	
	private int getSearchType(){
		// -1 when the extra is missing, which selects the single-chat layout throughout the class.
		return getIntent().getIntExtra(SEARCH_TYPE, -1);
	}
	
	private boolean isCustomClick(){
		return getIntent().getBooleanExtra(CUSTOM_USER_CLICK, false);
	}
	
	private String getSearchMemberId(){
		return getIntent().getStringExtra(SEARCH_MEMBER_ID);
	}
	
	private String getChatGroupId(){
		return getIntent().getStringExtra(CHAT_GROUP_ID);
	}
	
	private String getSearchKey(){
		// Returns the field, not the intent extra, so it reflects the latest search bar text.
		return key;
	}
	
	private String getChatGroupName(){
		return  getIntent().getStringExtra(CHAT_GROUP_NAME);
	}
	
	private String getChatGroupType(){
		return getIntent().getStringExtra(CHAT_GROUP_TYPE);
	}

}
