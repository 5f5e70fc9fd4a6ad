/*
 * Declares what a member-picking host supplies: adding or removing one user or a list, each
 * answering with a boolean, checks by jid for selection and for existing membership, a click
 * callback, and switching the shown UserFragment under a title.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.activity.fragment.UserFragment;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.util.ArrayList;

public interface IUserSelectListener {

	/**
	 * 选中成员的回调
	 * 
	 */
	public boolean selectChange(IUser user, boolean add);

	/**
	 * 全选部门的回调
	 * 
	 */
	public boolean selectAll(ArrayList<IUser> user, boolean add);

	/**
	 * 判断item是否被选中
	 * 
	 */
	public boolean isUserSelected(String jid);

	/**
	 * 判断成员是否已经存在该会话
	 */
	public boolean isAlreadyExistsMembers(String jid);

	/**
	 * 切换页面
	 */
	public void changeFragment(UserFragment userFragment, String title);

	/**
	 * 点击成员的回调
	 */
	public void onUserclick(IUser user);
}
