/*
 * Turns rosters, contacts, recent chats, chat groups, public accounts, messages, group files and
 * to-do items into one search-result row built on YYSearchEntity. Each constructor fills the
 * inherited id, name, photo and email fields and sets a SearchResultTypeEnum that tells rows
 * apart. Some attributes live in plain fields, others in the inherited user-defined property map
 * under the string keys below, where getters cast back and string setters turn null into "". The
 * message constructor does the most work, picking title and picture by chat kind and merging a hit
 * count into the summary.
 */
package com.galnovex.sns.im.entity;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.List;

import org.jump.util.StringUtils;

public class SearchValue extends YYSearchEntity {

	/**
	 * 搜索的类型：部门，成员，公共号，群服 聊天记录
	 */
	private static final String SEARCH_TYPE = "SEARCH_TYPE";
	private static final String DATE = "DATE";
	private static final String CHATTYPE = "CHATTYPE";
	private static final String USERID = "USERID";
	private static final String MODEL = "MODEL";

	private static final String SIZE = "SIZE";
	private static final String COUNT = "COUNT";// 检索时为搜索数量
	private static final String DEPARTMENT = "DEPARTMENT";
	private static final String EXTRANAME = "EXTRANAME";
	private static final String MORE = "MORE";
	private static final String SHARE_URL = "SHARE_URL";
	private static final long serialVersionUID = 7480978544229170598L;

	/**
	 * Set only by the message constructor or the setters; null in every other row.
	 */
	private String oppId;
	private String oppName;

	private YYMessage message;
	private String oppIcon;
	/**
	 * 是否为组织的管理员
	 */
	private boolean isAdmin;
	/**
	 * 是否为该部门的负责人
	 */
	private boolean isLeader;
	/**
	 * 群服成员列表
	 */
	private List<IUser> users;
	/**
	 * 群服属性
	 */
	private int size = 0;
	/**
	 * 待办的图标默认取这个和显示
	 */
	private YYTodoItem item;
	
	/**
	 * Overwritten from msg.getType() by the message constructor; other constructors keep this
	 * default.
	 */
	private int messageType = 2;
	/**
	 * Filled only from a ContactsMember or by setOrgName.
	 */
	private String orgName;
	/**
	 * Filled only by the chat group constructor or setActiveTs; 0 otherwise.
	 */
	private long activeTs;

	public YYTodoItem getItem() {
		return item;
	}

	public void setItem(YYTodoItem item) {
		this.item = item;
	}

	// 部门
	private CharSequence depName;

	public CharSequence getDepName() {
		return depName;
	}

	public void setDepName(CharSequence depName) {
		this.depName = depName;
	}

	// 是否为该部门的管理员
	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	// 是否为该部门的负责人
	public boolean isLeader() {
		return isLeader;
	}

	public void setLeader(boolean isLeader) {
		this.isLeader = isLeader;
	}

	// 消息体
	public YYMessage getMessage() {
		return message;
	}

	public void setMessage(YYMessage message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getOppIcon() {
		return oppIcon;
	}

	public void setOppIcon(String oppIcon) {
		this.oppIcon = oppIcon;
	}

	public long getDate() {
		// Returns -1 when no date was ever set; setDate stores the value boxed as a Long.
		return getUserDefinedProperty(DATE) == null ? -1l : (long) getUserDefinedProperty(DATE);
	}

	public void setDate(long date) {
		this.setUserDefinedProperty(DATE, date);
	}

	public long getFileSize() {
		// Has no default: only the media constructor sets SIZE, and reading it when unset unboxes
		// null and throws NullPointerException.
		return (long) this.getUserDefinedProperty(SIZE);
	}

	public void setFileSize(long size) {
		this.setUserDefinedProperty(SIZE, size);
	}

	public SearchValue(String more, SearchResultTypeEnum type) {
		super();

		// type must not be null, as equals is called on it. CHATGROUP and any other type store
		// nothing here; MODULE keeps more under the module key and MORE under the more key, with
		// null turned into "".
		if (type.equals(SearchResultTypeEnum.CHATGROUP)) {
		} else if (type.equals(SearchResultTypeEnum.MODULE)) {
			this.setModule(more);
		} else if (type.equals(SearchResultTypeEnum.MORE)) {
			this.setMore(more);
		}
		this.setSearchResultType(type);
	}

	public String getMore() {
		return (String) this.getUserDefinedProperty(MORE);
	}

	public void setModule(String value) {
		this.setUserDefinedProperty(MODEL, TextUtils.isEmpty(value) ? "" : value);
	}

	public void setMore(String value) {
		this.setUserDefinedProperty(MORE, TextUtils.isEmpty(value) ? "" : value);
	}

	public String getModule() {
		return (String) this.getUserDefinedProperty(MODEL);
	}

	public SearchResultTypeEnum getSearchResultType() {
		return (SearchResultTypeEnum) this.getUserDefinedProperty(SEARCH_TYPE);
	}

	public void setSearchResultType(SearchResultTypeEnum model) {
		// A null type is stored as USER.
		this.setUserDefinedProperty(SEARCH_TYPE, model == null ? SearchResultTypeEnum.USER : model);
	}

	public void setPubaccountGroup(String group) {
		this.setUserDefinedProperty("GROUP", group);
	}

	public String getPubaccountGroup() {
		return (String) this.getUserDefinedProperty("GROUP");
	}

	public int getCount() {
		// Returns -1 when no count was set.
		return this.getUserDefinedProperty(COUNT) == null ? -1 : (int) this.getUserDefinedProperty(COUNT);
	}

	public void setCount(int value) {
		this.setUserDefinedProperty(COUNT, value);
	}

	public String getChatType() {
		return (String) this.getUserDefinedProperty(CHATTYPE);
	}

	public void setChatType(String chatType) {
		this.setUserDefinedProperty(CHATTYPE, TextUtils.isEmpty(chatType) ? "" : chatType);
	}

	public String getDepartment() {
		return (String) this.getUserDefinedProperty(DEPARTMENT);
	}

	public void setDepartment(String department) {
		this.setUserDefinedProperty(DEPARTMENT, TextUtils.isEmpty(department) ? "" : department);
	}

	public String getUserid() {
		return (String) this.getUserDefinedProperty(USERID);
	}

	public void setUserid(String userid) {
		this.setUserDefinedProperty(USERID, TextUtils.isEmpty(userid) ? "" : userid);
	}

	public void setExtraName(String value) {
		this.setUserDefinedProperty(EXTRANAME, TextUtils.isEmpty(value) ? "" : value);
	}

	public String getExtraName() {
		return (String) this.getUserDefinedProperty(EXTRANAME);
	}

	public String getOppId() {
		return oppId;
	}

	public String getJid() {
		// The jid is the inherited id field, so setJid and each constructor's id assignment write
		// the same value.
		return id;
	}

	public void setJid(String jid) {
		this.id = jid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setSearchName(String name) {
		this.name = name;
	}

	public void setOppId(String oppId) {
		this.oppId = oppId;
	}

	public String getOppName() {
		return oppName;
	}

	public void setOppName(String oppName) {
		this.oppName = oppName;
	}

	public String getShareUrl() {
		return (String) this.getUserDefinedProperty(SHARE_URL);
	}

	public void setShareUrl(String value) {
		this.setUserDefinedProperty(SHARE_URL, TextUtils.isEmpty(value) ? "" : value);
	}

	public SearchValue(YYRoster roster) {
		this.id = roster.getRosterId();
		this.name = roster.getName();
		this.photo = roster.getIcon();
		this.setChatType("chat");

		setSearchResultType(SearchResultTypeEnum.USER);
	}

	public SearchValue(ContactsMember user) {
		this.id = user.getMemberId();
		this.name = user.getName();
		this.depName = user.getDeptName();
		this.photo = user.getAvatar();
		this.isAdmin = user.isAdmin();
		this.setChatType("chat");
		// userid repeats the member id, so getJid and getUserid return the same value.
		this.setUserid(user.getMemberId());
		this.orgName = user.getOrgName();

		setSearchResultType(SearchResultTypeEnum.USER);
	}

	public SearchValue(ContactsMember user, SearchResultTypeEnum type) {
		this.id = user.getMemberId();
		this.name = user.getName();
		this.depName = user.getDeptName();
		this.photo = user.getAvatar();
		this.isAdmin = user.isAdmin();
		this.orgName = user.getOrgName();
		this.setChatType("chat");
		this.setUserid(user.getMemberId());
		this.setSearchResultType(type);
	}

	public SearchValue(Context context, YYRecentChat recent) {
		this.id = recent.getUser().getId();
		this.name = recent.getUser().getName();
 		// depName here carries the recent chat's preview text rather than a department name, laid
 		// out with a size derived from the list_content dimension.
 		this.depName = IMMessageUtil.getRecentChatContent(context, recent, DensityUtils.sp2px(context, context.getResources().getDimension(R.dimen.list_content))).toString();
		this.photo = recent.getUser().getAvatar();
		this.setChatType("chat");
		this.setUserid(recent.getUser().getId());
		setSearchResultType(SearchResultTypeEnum.RECENT_CONTACTS);
	}

	public SearchValue(Context context, YYRecentChat recent, SearchResultTypeEnum type) {
		this.id = recent.getUser().getId();
		this.name = recent.getUser().getName();
		this.depName = IMMessageUtil.getRecentChatContent(context, recent, DensityUtils.sp2px(context, context.getResources().getDimension(R.dimen.list_content))).toString();
		this.photo = recent.getUser().getAvatar();
		this.setChatType("chat");
		this.setUserid(recent.getUser().getId());
		setSearchResultType(type);
	}

	public SearchValue(YYChatGroup group, boolean isTeam) {
		this.id = group.getId();
		this.name = group.getName();
		this.photo = group.getIcon();

		this.setExtraName(group.getExtraName());
		this.setChatType("groupchat");
		// isTeam only chooses between TEAM and CHATGROUP; the chat type is groupchat either way.
		if (isTeam) {
			setSearchResultType(SearchResultTypeEnum.TEAM);
		} else {
			setSearchResultType(SearchResultTypeEnum.CHATGROUP);
		}
		this.users = group.getUsers();
		this.size = group.getSize();
		this.activeTs=group.getActiveTs();
	}

	public SearchValue(YYPubAccount pub) {
		this.id = pub.getId();
		this.name = pub.getName();
		this.photo = pub.getIcon();
		this.setChatType("pubaccountchat");
		// userid takes the account's own user id, separate from the row id taken from getId.
		this.setUserid(pub.getUserId());
		setSearchResultType(SearchResultTypeEnum.PUBLIC_ACCOUNT);
	}

	public SearchValue(Context context, YYMessage msg) {
		this.message = msg;
		// getOppoId must not return null, because oppId.equals is called on it just below.
		this.setOppId(msg.getOppoId());

		this.setOppName(msg.getUser() != null ? msg.getUser().getName() : "");

		// A received message whose opposite party is the current user is shown under the file
		// transfer assistant name instead of the sender's.
		if (oppId.equals(YYIMSessionManager.getInstance().getUserId())) {
			if (msg.getDirection().equals(YYMessage.DIRECTION_RECEIVE)) {
				setOppName(context.getString(R.string.file_transfer_assistant));
			}
		}
		this.setOppIcon(msg.getUser() != null ? msg.getUser().getIcon() : "");

		this.photo = msg.getUser() != null ? msg.getUser().getAvatar() : "";
		// The row's id is the recipient for a sent message and the sender for a received one.
		if (msg.getDirection().intValue() == YYMessage.DIRECTION_SEND) {
			this.id = msg.getToId();
		} else {
			this.id = msg.getFromId();
		}
		// Title and picture depend on the chat kind: group data when the group is known, a fixed
		// literal for system chats, the public account for account chats, and otherwise the
		// current user for sent messages or the message's user for received ones. When that lookup
		// yields null, the photo set just above stays.
		if (msg.isGroupChat()) {
			YYChatGroup group = msg.getYyChatGroup();

			if (group != null) {
				this.name = group.getName();
				this.photo = group.getIcon();
				this.users = group.getUsers();
				this.size = group.getSize();
			}
		} else if (msg.isSystemChat()) {
			this.name = "系统消息";
		} else if (msg.isPubAccountChat()) {
			YYPubAccount pubAccount = msg.getYyPubAccount();
			String title = (pubAccount == null ? "" : pubAccount.getName());
			// The share URL is copied only when non-empty, so getShareUrl stays null for account
			// messages without one.
			if (!StringUtils.isNullOrEmpty(msg.getChatContent().getShareUrl())) {
				setShareUrl(msg.getChatContent().getShareUrl());
			}
			this.name = title;
			this.photo = pubAccount != null ? pubAccount.getIcon() : "";
		} else {
			YYUser user = null;
			if (msg.getDirection().intValue() == YYMessage.DIRECTION_SEND) {
				user = YYIMChatManager.getInstance().queryUser(YYIMSessionManager.getInstance().getUserId());
			} else {
				user = msg.getUser();
			}

			if (user != null) {
				this.name = user.getName();
				this.photo = user.getAvatar();
			}
		}

		this.setChatType(msg.getChat_type());
		this.setSearchResultType(SearchResultTypeEnum.getType(msg));
		this.setDate(msg.getDate());
		// A merged hit count arrives in the message's count extend value and must be an Integer
		// for this cast.
		if (msg.getExtendValue("count") != null) {
			this.setCount((int) msg.getExtendValue("count"));
		}
		// With more than one hit the summary reads as the count plus a localized suffix, e.g.
		// count 3 gives "3" followed by that text; otherwise it is the message's key info.
		if (msg.getExtendValue("count") != null && this.getCount() > 1) {
			this.email = msg.getExtendValue("count") + context.getString(R.string.im_merge_search_message_content);
		} else {
			this.email = msg.getKeyInfo();
		}
		this.messageType = msg.getType();

	}

	public SearchValue(YYChatGroupMedias.Media media) {
		// A group file row: id is the attachment id, userid the creator, and SIZE plus DATE come
		// from the media.
		this.id = media.getAttachId();
		this.name = media.getFileName();
		this.setChatType("groupchat");
		this.setUserid(media.getCreator());
		this.setDate(media.getTs());
		this.setFileSize(media.getFileSize());
		setSearchResultType(SearchResultTypeEnum.FILE);
	}
	
	public SearchValue(YYTodoItem item) {
		// The numeric to-do id becomes a string, email carries its content, and the item itself is
		// kept on the row.
		this.id = String.valueOf(item.getId());
		this.name = item.getTitle();
		this.photo = item.getAppIconUrl();
		this.setUserid(item.getUserId());
		this.setDate(item.getCreateTime());
		this.email = item.getContent();
		setSearchResultType(SearchResultTypeEnum.TODO_ITEMS);
		this.item = item;
	}

	@Override
	public List<IUser> getUsers() {
		return users;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getSize() {
		return size;
	}

	public long getActiveTs() {
		return activeTs;
	}

	public void setActiveTs(long activeTs) {
		this.activeTs = activeTs;
	}

	@Override
	public String getIcon() {
		return super.getIcon();
	}
}
