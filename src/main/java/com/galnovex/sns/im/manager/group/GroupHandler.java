/*
 * Singleton facade for group operations that forwards every public call, with arguments unchanged,
 * to one GroupRestHandler. Most methods return nothing and deliver their result through the
 * callback the caller passes in. The two local-database reads are the exception and return a
 * GroupMemberList directly. The "all members" and "all updates" methods reuse the paged rest calls
 * with a fixed window. A private helper reacts to a MUC detail-info packet by asking ESNApiHandler
 * to fetch update info for that group.
 */
package com.galnovex.sns.im.manager.group;

import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.HasPower;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.entity.GroupMemberList;
import com.galnovex.sns.im.entity.InnerGroupList;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;

public class GroupHandler {

	/**
	 * Built eagerly when the class loads, and the constructor is private, so every caller shares
	 * this one object and its rest handler.
	 */
	private static GroupHandler instance = new GroupHandler();

	/**
	 * The single delegate behind every method here, shared by all callers of the singleton.
	 */
	private GroupRestHandler restHandler = new GroupRestHandler();

	private GroupHandler() {
	}

	/**
	 * Returns the instance that was already built; nothing is created lazily here.
	 */
	public static synchronized GroupHandler getInstance() {
		return instance;
	}

	/**
	 * 验证群名称
	 */
	public void verifyGroupName(String name, int id, YYResultCallBack callBack) {
		restHandler.verifyGroupName(name, id, callBack);
	}

	/**
	 * 上传文件
	 * 
	 * @param filePath
	 *            上传文件路径
	 */
	public void uploadFile(String filePath, YYResultCallBack<FileInfo> callBack) {
		restHandler.uploadFile(filePath, callBack);
	}

	/**
	 * 根据群组id、群组类型获取群组信息
	 *
	 * @param id
	 *            群组id
	 * @param type
	 *            群组类型
	 */
	public void getGroupInfo(int id, int type, YYResultCallBack<Group> callBack) {
		restHandler.getGroupInfo(id, type, callBack);
	}

	/**
	 * 修改群信息
	 *
	 * @param id
	 *            群id
	 * @param type
	 *            群组类型
	 * @param name
	 *            群名称
	 * @param lifeCycle
	 *            群有效期
	 * @param desc
	 *            群简介
	 * @param doc
	 *            群头像
	 */
	public void setGroupInfo(int id, int type, boolean near_mst, String name, int lifeCycle, String desc,
			String doc, YYResultCallBack<Group> callBack) {
		restHandler.setGroupInfo(id, type, near_mst, name, lifeCycle, desc, doc, callBack);
	}

	public void setGroupInfo(int id, int type, String name, int lifeCycle, String desc, String doc,
			YYResultCallBack<Group> callBack) {
		restHandler.setGroupInfo(id, type, name, lifeCycle, desc, doc, callBack);
	}

	/**
	 * 创建群组
	 *
	 * @param groupName
	 *            群名称
	 */
	public void createGroup(int type, String groupName, int lifeCycle, String desc, String doc,
			YYResultCallBack<Group> callBack) {
		restHandler.createGroup(type, groupName, lifeCycle, desc, doc, callBack);
	}

	/**
	 * 查询是否有邀请人的权限（true--有,false--没有）
	 *
	 * @param callBack
	 *            true--有,false--没有
	 */
	public void getInvitePermission(YYResultCallBack<HasPower> callBack) {
		restHandler.getInvitePermission(callBack);
	}

	/**
	 * 获取群邀请链接
	 *
	 * @param id
	 *            群id
	 */
	public void getGroupInviteUrl(int id, YYResultCallBack<String> callBack) {
		restHandler.getGroupInviteUrl(id, callBack);
	}

	/**
	 * 分享群到同事
	 *
	 * @param id
	 *            群id
	 * @param type
	 *            类型
	 */
	public void shareGroupToContact(int id, int type, int userIds, String userCodes, YYResultCallBack callBack) {
		restHandler.shareGroupToContact(id, type, userIds, userCodes, callBack);
	}

	/**
	 * 分批更新群成员拉取
	 */
	public void getGroupMemberPartList(int groupId, RequestCallback<Jmodel> callback) {
		restHandler.getGroupMemberPartList(groupId, callback);
	}

	/**
	 * 查询群组中所有的成员信息
	 *
	 * @param groupId
	 *            群id
	 * @param callBack
	 *            返回用户列表
	 */
	public void getGroupMemberList(int groupId, YYResultCallBack<GroupMemberList> callBack) {
		// "All members" is the paged rest call with offset 0 and count Integer.MAX_VALUE, so a
		// single request asks for the whole list rather than one page.
		restHandler.getGroupMemberList(groupId, 0, Integer.MAX_VALUE, callBack);
	}

	/**
	 * 查询群组中所有的成员信息，返回有分页
	 *
	 * @param groupId
	 *            群id
	 * @param callBack
	 *            返回用户列表
	 */
	public void getGroupMemberListByPage(int groupId, int from, int count, YYResultCallBack<GroupMemberList> callBack) {
		// Same rest call as getGroupMemberList, but with the caller's from/count window in place
		// of 0 and Integer.MAX_VALUE.
		restHandler.getGroupMemberList(groupId, from, count, callBack);
	}

	/**
	 * 查询群组中所有的待修改成员信息
	 *
	 * @param groupId
	 *            群id
	 * @param callBack
	 *            返回用户列表
	 */
	public void getGroupUpdateList(int groupId, YYResultCallBack<GroupMemberList> callBack) {
		// Whole update list through the paged call, using the same 0 / Integer.MAX_VALUE window as
		// getGroupMemberList.
		restHandler.getGroupUpdateList(groupId, 0, Integer.MAX_VALUE, callBack);
	}

	/**
	 * 查询群组中所有的待修改成员信息,分页
	 *
	 * @param groupId
	 *            群id
	 * @param callBack
	 *            返回用户列表
	 */
	public void getGroupUpdateListByPage(int groupId, int from, int count,
			YYResultCallBack<GroupMemberList> callBack) {
		// Caller-chosen window for the update list, passed in the same positions as
		// getGroupMemberListByPage.
		restHandler.getGroupUpdateList(groupId, from, count, callBack);
	}

	/**
	 * 指定管理员或取消管理
	 *
	 * @param groupId
	 *            群id
	 * @param operateId
	 *            操作人id
	 * @param userIds
	 *            群成员，用英文分号分隔如xxxx;xxxx;xxxx
	 */
	public void addGroupAdmin(int groupId, int operateId, String userIds, YYResultCallBack<Jmodel> callback) {
		restHandler.addGroupAdmin(groupId, operateId, userIds, callback);
	}

	/**
	 * 添加群成员
	 *
	 * @param id
	 *            群id
	 * @param operateId
	 *            操作人id
	 * @param userIds
	 *            群成员，用英文分号分隔如xxxx;xxxx;xxxx
	 */
	public void addGroupMember(int id, int operateId, String userIds, YYResultCallBack callBack) {
		restHandler.addGroupMember(id, operateId, userIds, callBack);
	}

	/**
	 * 删除群成员
	 *
	 * @param id
	 *            群id
	 * @param userId
	 *            群成员id
	 */
	public void delGroupMember(int id, int userId, YYResultCallBack<Jmodel> callBack) {
		restHandler.delGroupMember(id, userId, callBack);
	}

	/**
	 * Bulk counterpart of delGroupMember: it also takes the operator's id and a userIds string
	 * instead of a single int member id.
	 */
	public void delGroupMembers(int groupId, int operateId, String userIds, YYResultCallBack callBack) {
		restHandler.delGroupMembers(groupId, operateId, userIds, callBack);
	}

	/**
	 * 退出群
	 *
	 * @param id
	 *            群id
	 * @param userId
	 *            退出人id
	 */
	public void quitGroup(int id, int userId, YYResultCallBack callBack) {
		restHandler.quitGroup(id, userId, callBack);
	}

	/**
	 * 转移群组
	 *
	 * @param id
	 *            群组id
	 * @param userId
	 *            转移目标人
	 * @param operateId
	 *            操作者
	 */
	public void transferGroup(int id, int userId, int operateId, YYResultCallBack callback) {
		restHandler.transferGroup(id, userId, operateId, callback);
	}

	/**
	 * 解散群组
	 *
	 * @param id
	 *            群id
	 */
	public void dismissGroup(int id, int userId, YYResultCallBack callBack) {
		restHandler.dismissGroup(id, userId, callBack);
	}

	/**
	 * 申请加入群
	 *
	 * @param id
	 *            群id
	 * @param userId
	 *            申请人id
	 */
	public void applyJoinGroup(int id, int userId, int type, YYResultCallBack<Integer> callBack) {
		restHandler.applyJoinGroup(id, userId, type, callBack);
	}

	/**
	 * 获取本地DB中群成员
	 */
	public GroupMemberList getGroupMemberListFromDb(int teamId) {
		// Synchronous, unlike the callback methods: the member list comes back as the return value
		// from the local database.
		return restHandler.getGroupMemberListFromDb(teamId);
	}

	/**
	 * 获取本地DB中群成员,分页
	 */
	public GroupMemberList getGroupMemberListFromDbByPage(int teamId, int from, int count) {
		// Synchronous paged read of the local database; from and count go through unchanged.
		return restHandler.getGroupMemberListFromDbByPage(teamId, from, count);
	}

	/**
	 * 同意群邀请通知
	 */
	public void acceptGroupInvite(String groupId, int groupEuser, int flag, YYResultCallBack callBack) {
		// Takes the group id as a String, while the apply methods below take an int.
		restHandler.acceptGroupInvite(groupId, groupEuser, flag, callBack);
	}

	/**
	 * 拒绝群邀请通知
	 */
	public void refuseGroupInvite(String groupId, int groupEuser, int flag, YYResultCallBack callBack) {
		restHandler.refuseGroupInvite(groupId, groupEuser, flag, callBack);
	}

	/**
	 * 同意申请加群通知
	 */
	public void acceptGroupApply(int groupId, int groupSetting, int flag, YYResultCallBack callBack) {
		restHandler.acceptGroupApply(groupId, groupSetting, flag, callBack);
	}

	/**
	 * 拒绝申请加群通知
	 */
	public void refuseGroupApply(int groupId, int groupSetting, int agree, YYResultCallBack callBack) {
		restHandler.refuseGroupApply(groupId, groupSetting, agree, callBack);
	}

	/**
	 * Uses ExecCallback with a BaseObjResBean wrapper instead of YYResultCallBack; the type string
	 * is forwarded unchanged.
	 */
	public void getInOrOrdinary(String type,ExecCallback<BaseObjResBean<InnerGroupList>> callBack){
		restHandler.getInOrOrdinary(type,callBack);
	}
	/**
	 * Handles only packets whose sender id starts with "group"; any other sender is ignored. The
	 * sender is reduced to its bare id, then to the numeric team id.
	 */
	private void processGroupUpdateInfo(MUCDetailInfoResultPacket result) {
		String id = result.getFrom();
		if (id.startsWith("group")) {
			id = JUMPHelper.getBareId(id);
			int groupId = JUMPHelper.getTeamId(id);
			// The id is turned back into a String for ESNApiHandler. The null callback means the
			// fetched update info is not handed back to this class.
			ESNApiHandler.getInstacne().getGroupUpdateInfos(String.valueOf(groupId), null);
		}
	}
}
