/*
 * Pages the special-follow list held by SpecialFollowManager into the view, 30 entries at a time.
 * Each load takes the slice for mPage + 1 and posts it to the main handler. There the beans become
 * UserData, and the view gets showFirstPage for page 1 or appendPage otherwise, then
 * onLoadFinished. mPage advances only after a non-empty page, and loadFirstPage resets it to 0.
 * Item clicks and nav bar setup branch on the mode passed in by the fragment.
 */
package com.selrivo.youpu.contacts.follow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrivo.youpu.contacts.biz.SpecialFollowManager;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.util.ListUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.SpecialFollowRespBean;

import java.util.ArrayList;
import java.util.List;

public class SpecialFollowPresenter implements
		SpecialFollowContarct.PresenterContract {
	/**
	 * view接口，控制刷新ui
	 */
	private SpecialFollowContarct.ViewContract mView;

	/**
	 * Last page that returned data; 0 means nothing is loaded yet.
	 */
	private int mPage = 0;
	/**
	 * 分页获取，每页30条
	 */
	private static final int PAGE_SIZE = 30;
	/**
	 * mode
	 */
	protected int mMode = 0;

	public SpecialFollowPresenter(SpecialFollowContarct.ViewContract pView,
			int mMode) {
		super();
		this.mView = pView;
		this.mMode = mMode;
	}

	/**
	 * 加载第一页数据
	 *
	 * @param showProgress
	 */
	public void loadFirstPage(boolean showProgress) {
		mPage = 0;
		loadList(showProgress);
	}

	/**
	 * 加载下一页
	 */
	public void loadNextPage() {
		loadList(true);

	}

	private void loadList(boolean showProgress) {
		/* 页数从1开始 */
		final int page = mPage + 1;
		// Slice bounds are (page - 1) * 30 and page * 30: with mPage 1, page 2 asks
		// ListUtil.subList for bounds 30 and 60.
		final List<SpecialFollowRespBean> allSpecialFollow = SpecialFollowManager
				.getInstance().getAllSpecialFollow();
		// A null list is still posted, so showResult treats it as an empty page and page 1 clears
		// the list.
		if (allSpecialFollow == null) {
			ESNBaseApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					showResult(page, allSpecialFollow);
				}
			});
		} else {
			final List<SpecialFollowRespBean> subList = ListUtil.subList(
					allSpecialFollow, (page - 1) * PAGE_SIZE, page * PAGE_SIZE);
			ESNBaseApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					showResult(page, subList);
				}
			});
		}

	}

	private void showResult(final int page, List<SpecialFollowRespBean> result) {
		if (result != null && result.size() > 0) {
			List<UserData> userDatas = new ArrayList<>(result.size());
			for (SpecialFollowRespBean item : result) {
				UserData userData = new UserData();
				userData.setAvatars(item.getAvatar());
				userData.setName(item.getUsername());
				userData.setMuid(StringUtil.parseInt(item.getMemberId(), 0));
				userDatas.add(userData);
			}
			if (page == 1) {
				mView.showFirstPage(userDatas);
			} else {
				mView.appendPage(userDatas);
			}
			mView.onLoadFinished(page);
			// 标记为已加载该页
			mPage = page;
		} else {
			/* 第一页无数据时清空列表 */
			if (page < 2) {
				// Only the first page clears the list. An empty later page leaves the appended
				// data and mPage as they are, so the next pull up requests the same page again.
				mView.showFirstPage(null);
			}
			mView.onLoadFinished(page);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id, Activity mActivity,
			AdapterView.OnItemClickListener onItemClickListener) {
		// Mode 0 opens the user's profile through UserInfoActivity.startIfAllowed; other modes
		// forward the click to the fragment's listener when there is one.
		if (mMode == 0) {
			UserData ud = (UserData) parent.getAdapter().getItem(index);
			Intent intent = new Intent(mActivity, UserInfoActivity.class);
			intent.putExtra("member_id", ud.getId());
			UserInfoActivity.startIfAllowed(mActivity, intent);
		} else if (onItemClickListener != null) {
			onItemClickListener.onItemClick(parent, view, index, id);
		}

	}

	/**
	 * 进行ui初始化
	 */
	public void setNavBar(NavBar bar) {
		if (mMode == 1 && bar != null) {
			bar.setDividerVisibility(View.VISIBLE);
		}
	}

}
