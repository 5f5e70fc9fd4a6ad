package com.galnovex.chaoke.base.esn.adapter;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ACacheUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子切换界面的adapter
 */
public class QzSwitchExpandableAdapter extends QzBaseExpandableAdapter {
	private Map<String, Integer> counts;
	private boolean needShowQzRedDot;
	
	/**
	 * Built on each use, so it follows the user signed in at that moment.
	 */
	private static String qzUnreadMapKey() {
		return UserInfoManager.getInstance().getMuserId() + "_qz_unread_map";
	}

	public QzSwitchExpandableAdapter(Context context) {
		super(context);
	}

	public void setQzs(final List<Quanzi> qzs, boolean needCheckQzDot) {
		// A null list is ignored and the previous data stays.
		if (qzs == null) {
			return;
		}
		this.needShowQzRedDot = needCheckQzDot;
		if (!needShowQzRedDot) { // 不需要显示圈子红点时，不去查询圈子的未读数
			super.setQzs(qzs);
			return;
		}
		// counts is non-null before the worker runs, so updateExtraView can read it while red dots
		// are enabled.
		if (counts == null) {
			counts = new HashMap<String, Integer>();
		} else {
			counts.clear();
		}
		// The cache read and the count query run off the main thread. The list is then set twice
		// on the main thread: first with cached counts, then with fresh ones.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				counts = (Map<String, Integer>) ACacheUtil.getInstance().get(qzUnreadMapKey(), new TypeToken<HashMap<String, Integer>>() {}.getType());
				if (counts == null) {
					counts = new HashMap<String, Integer>();
				}
				setAdapterDataOnMainThread(qzs); // 先用缓存中的未读数展示列表
				YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {

					@Override
					public void run() {
						for (Quanzi q : qzs) {
							counts.put(String.valueOf(q.getQzId()), YYIMChatManager.getInstance().getUnreadMsgsCount());
							if (q.getSubChildren() != null) {
								for (Quanzi subQz : q.getSubChildren()) {
									counts.put(String.valueOf(subQz.getQzId()), YYIMChatManager.getInstance().getUnreadMsgsCount());
								}
							}
							ACacheUtil.getInstance().put(qzUnreadMapKey(), counts);
						}
					}
				});
				setAdapterDataOnMainThread(qzs); // 此时刷新adapter 即可获取到最新的未读数
			}
		});
	}

	@Override
	public void setQzs(List<Quanzi> datas) {
		// The single-argument form always checks red dots.
		setQzs(datas, true);
	}

	/**
	 * super.setQzs calls notifyDataSetChanged, so it is posted to the main thread.
	 */
	private void setAdapterDataOnMainThread(final List<Quanzi> qzs) {
		ESNBaseApplication.getMainHandler().post(new Runnable() {
			public void run() {
				QzSwitchExpandableAdapter.super.setQzs(qzs);
			}
		});
	}

	@Override
	protected int getGroupViewId() {
		return R.layout.list_item_qz_parent;
	}

	@Override
	protected int getChildViewId() {
		return R.layout.list_item_qz_children;
	}

	/**
	 * The red dot shows only when checking is enabled and the stored count is above 0. A missing
	 * count means no dot.
	 */
	@Override
	protected void updateExtraView(Quanzi qz, ViewHolder holder) {
		// 圈子未读数显示
		if (!needShowQzRedDot || counts.get(String.valueOf(qz.getQzId())) == null || counts.get(String.valueOf(qz.getQzId())) <= 0) {
			holder.setVisibility(R.id.indicator_rl, View.GONE);
			holder.setVisibility(R.id.group_news_sign, View.GONE);
		} else {
			holder.setVisibility(R.id.indicator_rl, View.VISIBLE);
			holder.setVisibility(R.id.group_news_sign, View.VISIBLE);
		}

		// 显示当前主圈子
		if (qz.isDefault()) {
			holder.setVisibility(R.id.qz_default, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.qz_default, View.GONE);
		}
	}
}
