/*
 * Shows the groups of the member named by the member_id extra in a pull-to-refresh list loaded in
 * pages of 20. The first load shows a progress dialog. Pull-down reloads page 1, and pull-up works
 * out the next page number from how many rows the adapter already holds. A page-1 response
 * replaces the adapter data and any other page is appended. Tapping a row opens the group's card,
 * and TeamAdapter binds each row.
 */
package com.selrivo.youpu.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.util.AvatarUtil;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CharacterView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Team;
import com.galnovex.sns.im.activity.GroupCardActivity;

import java.util.List;

public class UserGroupsActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_groups);
		groupList = (PullToRefreshListView) findViewById(R.id.plv_groups);
		adapter = new TeamAdapter(this);
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(this);
		groupList.setOnRefreshListener(this);
		memberId = getIntent().getIntExtra("member_id", 0);
		// Only the first load shows the dialog, because refreshes already show the list's own
		// indicator.
		loadGroups(1, true);
	}

	private void loadGroups(final int page, final boolean showProgress) {
		// The page size 20 must match the 20f used to compute the next page in onPullUpToRefresh.
		UserInfoApiManager.getHisGroupList(memberId, page, 20, new RequestCallback() {
			public void onStart() {
				if (showProgress) {
					showProgressDialog(context.getResources().getString(R.string.load_data));
				}
			}

			@Override
			public void onResult(final int code, final Object result) {
				Jmodel jmodel = (Jmodel) result;
				// The dialog is dismissed and the refresh indicator is stopped on every result.
				dismissProgressDialog();
				groupList.onRefreshComplete();
				// A null result only stops the dialog and the indicator.
				if (jmodel != null) {
					if ("0".equals(jmodel.getError_code())) {
						List<Team> teams = (List<Team>) jmodel.getData();
						if (page == 1) {
							adapter.setData(teams);
						} else {
							adapter.addData(teams);
						}
					}
					// Called for every non-null result, including successes, and HttpResultUtil
					// decides what to show from its contents.
					HttpResultUtil.showErrorByTipLevel(UserGroupsActivity.this, jmodel);
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadGroups(1, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Example: 40 rows gives ceil(2.0) + 1 = 3, and 0 rows gives ceil(0) + 1 = 1.
		int page = (int) Math.ceil(adapter.getCount() / 20f) + 1;
		loadGroups(page, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GroupCardActivity.class);
		// Resolves the position through the list view's own adapter rather than TeamAdapter, and
		// sends the team id as a string.
		intent.putExtra("gid", "" + ((Team) parent.getAdapter().getItem(position)).getId());
		startActivity(intent);
	}

	private PullToRefreshListView groupList;
	private TeamAdapter adapter;
	private int memberId;

	/**
	 * Inflates list_item_user_team for each row and casts each item to Team before binding.
	 */
	class TeamAdapter extends CommonAdapter {

		public TeamAdapter(Context context) {
			super(context, R.layout.list_item_user_team);
		}

		@Override
		public void convert(ViewHolder h, Object item, int position) {
			bindTeam(h, (Team) item, position);
		}

		public void bindTeam(ViewHolder holder, Team item, int position) {
			String avatarURI = item.getAvatar();
			// A default group avatar shows the team icon with a character view whose background
			// colour is chosen by row position. Any other avatar hides the character view and
			// loads the image with rounded options, using group_default_logo as the placeholder.
			if (Util.isDefaultGroupAvatar(avatarURI)) {
				holder.setImageResource(R.id.avatar, R.drawable.contacts_ic_my_team);
				CharacterView textAvatar = (CharacterView) holder.getView(R.id.text_avatar);
				textAvatar.setBackgroundColor(mContext.getResources().getColor(AvatarUtil.getAvatarBgColor(position)));
				textAvatar.setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.text_avatar).setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(avatarURI, (ImageView) holder.getView(R.id.avatar),
						ImageLoaderUtil.getSquareRoundedDisplayImageOptions(mContext, R.drawable.group_default_logo, R.dimen.menu_avatar_width));
			}

			// Every field is set again on each bind, and text_avatar is set in both branches
			// above, so a recycled row keeps nothing from an earlier item.
			holder.setVisibility(R.id.avatar, View.VISIBLE);
			holder.setText(R.id.name, item.getName());
			holder.setImageDrawable(R.id.arrow, getResources().getDrawable(R.drawable.ckp_ic_right_arrow));
			// Clears any click listener left on the arrow by an earlier bind of the same row.
			holder.getView(R.id.arrow).setOnClickListener(null);
			holder.getView(R.id.arrow).setVisibility(View.VISIBLE);
			// The secret marker appears only for groups whose isPub is false.
			holder.getView(R.id.tv_secret).setVisibility(item.isPub() ? View.GONE : View.VISIBLE);
		}
	}

}
