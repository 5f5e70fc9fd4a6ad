/*
 * Loads a chat group's mute blacklist and whitelist from the local member provider. Each list is
 * trimmed to what fits in the view's grid, and two placeholder entries tagged under MARK are
 * appended before the list goes to the view. The full lists stay in fields so the add*ListMembers
 * methods can later build ID lists from them. Until the matching init method has run, those
 * methods return only the current user's ID. The mute switch is read locally, and changes go
 * through ChatGroupHandler with the outcome reported back to the view.
 */
package com.galnovex.sns.im.activity.groupbanned;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.base.BasePresenter;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupBannedPresenter extends BasePresenter<ChatGroupBannedContract.View> implements ChatGroupBannedContract.Presenter {
	/**
	 * Extend-value key on the synthetic grid entries; INVITE_MARK and CLICK_MARK tell the two
	 * trailing placeholders apart from real members, which carry no such value here.
	 */
	public static String MARK = "mark";// 成员角色
	public static int INVITE_MARK = 1;// 邀请
	public static int CLICK_MARK = 2;// click
	/**
	 * Used only when no view is attached, so the grid width cannot be asked for.
	 */
	private static int DEFAULT_MAX_MEMBER_COUNT = 8;
	private static int MAX_MEMBER_ROWS = 2;
	
	/**
	 * Holds the full, untrimmed query result; addBlackListMembers reads it, so it stays null until
	 * initBlacklistNumberData runs.
	 */
	private List<YYChatGroupMember> mYyChatBannedBlackMembers;// 禁言黑名单
	private List<YYChatGroupMember> mYyChatBannedWhiteMembers;// 禁言白名单
	
	public ChatGroupBannedPresenter(ChatGroupBannedContract.View view) {
		super(view);
	}

	@Override
	public void initBlacklistNumberData(String groupId) {
		mYyChatBannedBlackMembers = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedBlackListByGroupId(JUMPHelper.getFullId(groupId));
		// With 5 columns the limit is 5 * 2 - 2 = 8, so 12 members are cut to the first 8 and the
		// two placeholders make 10 cells, exactly two rows. Copying into a new ArrayList matters
		// because subList is a view: adding placeholders to it directly would also insert them
		// into the stored member list.
		List<YYChatGroupMember> list = new ArrayList<>(mYyChatBannedBlackMembers.size() > getMaxMemberCount() ? mYyChatBannedBlackMembers.subList(0, getMaxMemberCount()) : mYyChatBannedBlackMembers);
		
		YYChatGroupMember inviteMember = new YYChatGroupMember();
		inviteMember.setExtendValue(MARK, INVITE_MARK);
		list.add(inviteMember);
		YYChatGroupMember clickMember = new YYChatGroupMember();
		clickMember.setExtendValue(MARK, CLICK_MARK);
		list.add(clickMember);
		
		if(getView()!= null){
			getView().updateBannedMembersGv(list);
		}
	}

	@Override
	public void initWhitelistNumberData(String groupId) {
		// Same trimming and placeholder steps as the blacklist, but fed from the whitelist query
		// and sent to the not-banned grid.
		mYyChatBannedWhiteMembers = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedWhiteListByGroupId(JUMPHelper.getFullId(groupId));
		List<YYChatGroupMember> list = new ArrayList<>(mYyChatBannedWhiteMembers.size() > getMaxMemberCount() ? mYyChatBannedWhiteMembers.subList(0, getMaxMemberCount()) : mYyChatBannedWhiteMembers);
		
		YYChatGroupMember inviteMember = new YYChatGroupMember();
		inviteMember.setExtendValue(MARK, INVITE_MARK);
		list.add(inviteMember);
		YYChatGroupMember clickMember = new YYChatGroupMember();
		clickMember.setExtendValue(MARK, CLICK_MARK);
		list.add(clickMember);
		
		if(getView()!= null){
			getView().updateNotBannedMembersGv(list);
		}
	}

	@Override
	public void initSwBanned(String groupId) {
		boolean isOpenSwBanned = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().querySwBannedByGroupId(JUMPHelper.getFullId(groupId));
		if(getView() != null){
			getView().updateSwBanned(isOpenSwBanned);
		}
	}

	@Override
	public List<String> addBlackListMembers() {
		List<String> list = new ArrayList<>();
		
		// The current user always comes first, followed by every loaded member with a non-empty
		// user ID; entries are not de-duplicated.
		list.add(YYIMSessionManager.getInstance().getUserId());
		// Null until initBlacklistNumberData has run, in which case only the current user's ID is
		// returned.
		if(null != mYyChatBannedBlackMembers){
			for (YYChatGroupMember member : mYyChatBannedBlackMembers) {
				if(!TextUtils.isEmpty(member.getUser().getId())){
					list.add(member.getUser().getId());
				}
			}
		}
		return list;
	}

	@Override
	public List<String> addWhiteListMembers() {
		List<String> list = new ArrayList<>();
		
		list.add(YYIMSessionManager.getInstance().getUserId());
		if(null != mYyChatBannedWhiteMembers){
			for (YYChatGroupMember member : mYyChatBannedWhiteMembers) {
				if(!TextUtils.isEmpty(member.getUser().getId())){
					list.add(member.getUser().getId());
				}
			}
		}
		return list;
	}

	@Override
	public List<String> removeBlackListMembers() {
		List<String> list = new ArrayList<>();
		
		// Unlike the add variant, this ignores the loaded list and returns just the current user's
		// ID.
		list.add(YYIMSessionManager.getInstance().getUserId());
		
		return list;
	}

	@Override
	public List<String> removeWhiteListMembers() {
		List<String> list = new ArrayList<>();
		
		list.add(YYIMSessionManager.getInstance().getUserId());
		
		return list;
	}

	@Override
	public void commitSwitchBanned(String groupId, final boolean isOpenBanned) {
		// The view is told the new state only on success, using the value that was requested. On
		// error it only shows the server's description, so the switch is left for the view to
		// handle.
		ChatGroupHandler.getInstance().setBanned(groupId, isOpenBanned, new YYIMCallBack() {
			@Override
			public void onSuccess(Object data) {
				if(getView() != null){
					getView().updateNotBannedView(isOpenBanned);
				}
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String desc) {
				if(getView() != null){
					getView().showErrorTips(desc);
				}
			}
		});
	}

	private int getMaxMemberCount() {
		// Two cells are reserved in the two-row grid for the invite and click placeholders
		// appended by the init methods.
		return getView() != null ? getView().getGridViewColumnCount() * MAX_MEMBER_ROWS - 2 : DEFAULT_MAX_MEMBER_COUNT;
	}
}
