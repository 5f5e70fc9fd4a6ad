/*
 * Builds the sectioned result list for the share search screen and keeps a process-wide cache of
 * recent chats tagged with pinyin. searchByKey adds sections in a fixed order: file assistant,
 * recent contacts, contacts (or a network-search placeholder while contacts are syncing), teams,
 * then chat groups, each led by a MODULE header and left out when empty. Recent contacts are
 * matched against the static recentUserList, which initRecentList fills lazily and clear drops;
 * the other sections either query YYIMChatManager or convert the contacts passed in. The instance
 * is a lazily created singleton.
 */
package com.galnovex.sns.im.activity.fragment;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.SearchActivity;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.SearchValue;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：获取搜索结果管理类
 */
public class ShareSearchManager {

	/**
	 * Created on the first getInstance call; the null check is repeated inside the class lock so
	 * that two racing callers do not each create an instance.
	 */
	private static ShareSearchManager shareSearchManager;

	/**
	 * Used only by getUsersByKey, which calls it directly, so it must be set before that method
	 * runs.
	 */
	private SearchActivity.SearchUserLister searchUserLister;

	public SearchActivity.SearchUserLister getSearchUserLister() {
		return searchUserLister;
	}

	public void setSearchUserLister(SearchActivity.SearchUserLister searchUserLister) {
		this.searchUserLister = searchUserLister;
	}

	/**
	 * Static cache shared by every caller; null means not yet loaded, and once loaded it is not
	 * refreshed until clear is called.
	 */
	private static List<YYRecentChat> recentUserList;

	public static final String PINGYIN = "pingyin";
	public static final String PINGYIN_HEAD = "pingyinHead";

	public static final int REQUEST_CODE_CONTACTS_SEARCH = 0x111;

	private ShareSearchManager() {

	}

	public static ShareSearchManager getInstance() {
		if (shareSearchManager == null) {
			synchronized (ShareSearchManager.class) {
				if (shareSearchManager == null) {
					shareSearchManager = new ShareSearchManager();
				}
			}
		}

		return shareSearchManager;
	}

	/**
	 * 获取联系人主函数
	 */
	public synchronized List<SearchValue> searchByKey(String name, SearchActivity.ConstactsSynState state, List<ContactsMember> contactsMember) {
		// Calls are serialized on the instance. The file assistant entry, with a search_func
		// header, appears when the query is a substring of its localized name, of that name's full
		// pinyin or of its pinyin initials.
		List<SearchValue> resultList = new ArrayList<SearchValue>();
		String defalutAssistent = ESNBaseApplication.getContext().getResources().getString(R.string.file_transfer_assistant);
		if (defalutAssistent.contains(name)
				|| PingYinTools.getPingYin(defalutAssistent).contains(name)
				|| PingYinTools.getPinYinHeadChar(defalutAssistent).contains(
						name)) {
			ArrayList<SearchValue> assistentList = new ArrayList<SearchValue>();
			assistentList.add(new SearchValue(ESNBaseApplication.getContext().
						getString(R.string.search_func),
					SearchResultTypeEnum.MODULE));
			SearchValue mSearchValue = new SearchValue("",
					SearchResultTypeEnum.FILE_ASSISTANT_MESSAGE);
			// The assistant entry points at the signed-in user's own id with chat type "chat".
			mSearchValue.setJid(YYIMSessionManager.getInstance().getUserId());
			mSearchValue.setChatType("chat");
			mSearchValue
					.setSearchName(defalutAssistent);
			assistentList.add(mSearchValue);
			resultList.addAll(assistentList);
		}

		// A section shows at most three items: a longer list is cut to four and the fourth slot
		// becomes a MORE entry keyed by the category's ordinal, so six matches become three
		// matches plus MORE.
		List<SearchValue> nearPeople = getRecentContactsByKey(name, 3);
		if (nearPeople != null && nearPeople.size() > 3) {
			nearPeople = nearPeople.subList(0, 4);
			nearPeople
					.set(3, new SearchValue(SearchResultTypeEnum.RECENT_CONTACTS
							.ordinal() + "", SearchResultTypeEnum.MORE));
		}
		if (nearPeople != null && nearPeople.size() > 0) {
			ArrayList<SearchValue> nearPeopleList = new ArrayList<SearchValue>();
			nearPeopleList.add(new SearchValue(ESNBaseApplication.getContext()
					.getString(R.string.search_recent_contacts),
					SearchResultTypeEnum.MODULE));
			nearPeopleList.addAll(nearPeople);
			resultList.addAll(nearPeopleList);
		}

		// While contacts are still syncing, the user section is a single NET_SEARCH entry keyed by
		// the USER ordinal, and the passed contacts are not used.
		if (state == SearchActivity.ConstactsSynState.UNFINISHED) {
			ArrayList<SearchValue> syncingList = new ArrayList<SearchValue>();
			SearchValue searchValue = new SearchValue(SearchResultTypeEnum.USER.ordinal() + "", SearchResultTypeEnum.NET_SEARCH);
			syncingList.add(searchValue);
			resultList.addAll(syncingList);
		} else {
			List<SearchValue> userList = ShareSearchManager.getInstance()
					.changeSerchValue(contactsMember);
			if (userList != null && userList.size() > 3) {
				userList = userList.subList(0, 4);
				userList.set(3, new SearchValue(SearchResultTypeEnum.USER
						.ordinal() + "", SearchResultTypeEnum.MORE));
			}

			if (userList != null && userList.size() > 0) {
				ArrayList<SearchValue> contactList = new ArrayList<SearchValue>();
				contactList.add(new SearchValue(ESNBaseApplication.getContext()
						.getString(R.string.search_user_text),
						SearchResultTypeEnum.MODULE));
				contactList.addAll(userList);
				resultList.addAll(contactList);
			}

		}
		List<SearchValue> teamGroupList = getTeamGroupsByKey(name, 4);
		if (teamGroupList != null && teamGroupList.size() > 3) {
			teamGroupList = teamGroupList.subList(0, 4);
			teamGroupList
					.set(3, new SearchValue(SearchResultTypeEnum.TEAM.ordinal()
							+ "", SearchResultTypeEnum.MORE));
		}
		if (teamGroupList != null && teamGroupList.size() > 0) {
			ArrayList<SearchValue> groupList = new ArrayList<SearchValue>();
			groupList.add(new SearchValue(ESNBaseApplication.getContext()
					.getString(R.string.search_team_text),
					SearchResultTypeEnum.MODULE));
			groupList.addAll(teamGroupList);
			resultList.addAll(groupList);
		}
		// Chat groups are neither truncated nor given a MORE entry.
		List<SearchValue> chatGroupList = getChatGroupsByKey(name, 4);
		if (chatGroupList != null && chatGroupList.size() > 0) {
			ArrayList<SearchValue> chatList = new ArrayList<SearchValue>();
			chatList.add(new SearchValue(ESNBaseApplication.getContext()
					.getString(R.string.search_group_text),
					SearchResultTypeEnum.MODULE));
			chatList.addAll(chatGroupList);
			resultList.addAll(chatList);
		}

		return resultList;

	}

	/**
	 * Matches the lowercased key against the display name as stored, then against the cached
	 * pinyin. It stops after three matches and skips entries with no user or name, the signed-in
	 * user's own id and the user id "xiaoyou_ai_bot_pre".
	 */
	public List<SearchValue> getRecentContactsByKey(String searchStr, int limit) {
		String keyLower = searchStr.toLowerCase();
		List<SearchValue> searchValueList = new ArrayList<SearchValue>();
		if (recentUserList == null) {
			initRecentList();
		}

		final int MAX_TYPE_NUMBER = 3;
		for (YYRecentChat recent : recentUserList) {

			if (searchValueList.size() >= MAX_TYPE_NUMBER) {
				break;
			}

			YYUser mUserInfo = recent.getUser();
			if (mUserInfo != null
					&& StringUtil.isNotEmptyOrNull(mUserInfo.getName())) {
				if ((mUserInfo.getName().indexOf(keyLower) > -1 || isContainPinYin(
						keyLower, recent))
						&& !recent.getUser().getId()
								.equals("" + UserInfoManager.getInstance().getMuserId())
						&& !TextUtils.equals(mUserInfo.getUserId() , "xiaoyou_ai_bot_pre")) {
					searchValueList.add(new SearchValue(
							ESNBaseApplication.getContext(), recent));
				}
			}

		}

		return searchValueList;
	}

	/**
	 * Falls back to the initials only when the full pinyin is empty or lacks the key; both values
	 * are the ones stored by initRecentList.
	 */
	private boolean isContainPinYin(String keyLower, YYRecentChat mRecentChat) {
		boolean result = false;
		// 比较全拼
		String pingyin = mRecentChat.getExtendValue(PINGYIN);
		if (StringUtil.isNotEmptyOrNull(pingyin)
				&& pingyin.indexOf(keyLower) > -1) {
			result = true;
		} else {
			// 比较简拼
			String simplePinyin = mRecentChat
					.getExtendValue(PINGYIN_HEAD);
			if (StringUtil.isNotEmptyOrNull(simplePinyin)) {
				if (simplePinyin.indexOf(keyLower) > -1) {
					result = true;
				}
			}
		}

		return result;
	}

	public void initRecentList() {
		// 联系人查询
		String searcher = "";
		// Loads every recent chat with an empty filter and no practical limit, then stores each
		// named user's full pinyin and initials as extend values, so later searches need no
		// conversion per query.
		recentUserList = YYIMChatManager.getInstance().getRecentUser(searcher,
				Integer.MAX_VALUE);

		for (YYRecentChat mRecentChat : recentUserList) {
			YYUser mUserInfo = mRecentChat.getUser();
			if (mUserInfo != null
					&& StringUtil.isNotEmptyOrNull(mUserInfo.getName())) {
				// 存入全拼
				mRecentChat.setExtendValue(PINGYIN, PingYinTools
						.getPingYin(mRecentChat.getUser().getName()));
				// 存入简拼
				mRecentChat.setExtendValue(PINGYIN_HEAD, PingYinTools
						.getPinYinHeadChar(mRecentChat.getUser().getName()));
			}

		}
	}

	/**
	 * With the cache dropped, the next recent-contact search reloads it from YYIMChatManager.
	 */
	public void clear() {
		recentUserList = null;
	}

	/**
	 * Only ids starting with "group" are wrapped with true; "jgroup", "sgroup" and every other id
	 * get false, so "group12" gives true and "jgroup12" gives false.
	 */
	public List<SearchValue> getChatGroupsByKey(String searchStr, int limit) {
		List<SearchValue> searchValueList = new ArrayList<SearchValue>();
		// 群聊不限数量
		List<YYChatGroup> mList = YYIMChatManager.getInstance()
				.getChatGroupsByKey(searchStr, -1);
		for (YYChatGroup mChatGroup : mList) {

			if (!(mChatGroup.getId().startsWith("group")
					|| mChatGroup.getId().startsWith(
							"jgroup") || mChatGroup
					.getId().startsWith("sgroup"))) {
				searchValueList.add(new SearchValue(mChatGroup, false));
			} else {
				if (mChatGroup.getId().startsWith("group")) {
					searchValueList.add(new SearchValue(mChatGroup, true));
				} else {
					searchValueList.add(new SearchValue(mChatGroup, false));
				}
			}

		}

		return searchValueList;
	}

	/**
	 * Same wrapping rule as getChatGroupsByKey, but the given limit is passed through to the
	 * query.
	 */
	public List<SearchValue> getTeamGroupsByKey(String searchStr, int limit) {
		List<SearchValue> searchValueList = new ArrayList<SearchValue>();
		List<YYChatGroup> mList = YYIMChatManager.getInstance()
				.getTeamGroupsByKey(searchStr, limit);
		for (YYChatGroup mChatGroup : mList) {

			if (!(mChatGroup.getId().startsWith("group")
					|| mChatGroup.getId().startsWith(
							"jgroup") || mChatGroup
					.getId().startsWith("sgroup"))) {
				searchValueList.add(new SearchValue(mChatGroup, false));
			} else {
				if (mChatGroup.getId().startsWith("group")) {
					searchValueList.add(new SearchValue(mChatGroup, true));
				} else {
					searchValueList.add(new SearchValue(mChatGroup, false));
				}
			}

		}

		return searchValueList;
	}

	/**
	 * Delegates to searchUserLister, which must already be set; a null result gives an empty list.
	 */
	public List<SearchValue> getUsersByKey(String searchStr, int limit) {
		List<SearchValue> searchValueList = new ArrayList<SearchValue>();
		List<ContactsMember> mList = searchUserLister.searchUser(searchStr, 1, limit);

		if (mList != null) {
			for (ContactsMember mUser : mList) {
				searchValueList.add(new SearchValue(mUser));
			}
		}

		return searchValueList;
	}

	/**
	 * Converts contacts to search values, leaving out the signed-in user; a null list gives an
	 * empty result.
	 */
	public List<SearchValue> changeSerchValue(List<ContactsMember> userList) {
		List<SearchValue> searchValueList = new ArrayList<SearchValue>();
		if (userList != null) {
			for (ContactsMember mUser : userList) {

				if (!mUser.getMemberId().equals(
						"" + UserInfoManager.getInstance().getMuserId())) {
					searchValueList.add(new SearchValue(mUser));
				}

			}
		}

		return searchValueList;
	}

}
