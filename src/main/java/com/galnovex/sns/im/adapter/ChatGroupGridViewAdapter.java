/*
 * Backs the member grid on the group info screen. A member whose MARK extend value equals
 * INVITE_MARK is drawn as an add button, one equal to CLICK_MARK as a remove button, and any other
 * entry as a real member. The two button cells pass clicks to the MemberOptListener, read at click
 * time. Member cells load an avatar, an optional overlay image from AvatarPlusImgCache and an
 * owner badge, and a click opens the user's info screen. All cells share one layout, so each bind
 * resets every visibility and listener that a recycled view might still carry.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatGroupInfoActivity;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 群聊管理GridView所用的adapter
 * 
 */
public class ChatGroupGridViewAdapter extends BaseAdapter {

	private final Context context;
	private final AvatarManager avatarManager;
	private MemberOptListener listener;//定义接口回调增加群、减少群成员
	/**
	 * Starts empty; setData ignores null and keeps the previous list.
	 */
	private List<YYChatGroupMember> mMemberGridViewList = new ArrayList<>();

	public ChatGroupGridViewAdapter(Context context) {
		this.context = context;
		AvatarBuild build = new AvatarBuild(context);
		build.setAvatarRadius((int) context.getResources().getDimension(R.dimen.chatgroup_info_grid_image_size)).setDefaultMucIcon();
		avatarManager = build.build();
	}

	public MemberOptListener getListener() {
		return listener;
	}

	public void setListener(MemberOptListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return mMemberGridViewList.size();
	}

	public void setData(List<YYChatGroupMember> list) {
		if (list != null) {
			mMemberGridViewList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		return Type.values().length;
	}

	private enum Type {
		invite, kick, user
	}

	/**
	 * 成员列表分类：增加成员菜单项（INVITE_MARK）、踢人菜单项（CLICK_MARK）、成员
	 */
	@Override
	public int getItemViewType(int position) {
		// The MARK value is parsed from its string form, so an INVITE_MARK entry maps to
		// Type.invite (ordinal 0). An entry with no MARK, or any other value, maps to Type.user
		// (ordinal 2).
		final int mark = mMemberGridViewList.get(position).getExtendValue(ChatGroupInfoActivity.MARK) != null &&
				ChatGroupInfoActivity.INVITE_MARK == JUMPHelper.safeParseInt(mMemberGridViewList.get(position).getExtendValue(ChatGroupInfoActivity.MARK).toString()) ?
						Type.invite.ordinal() : mMemberGridViewList.get(position).getExtendValue(ChatGroupInfoActivity.MARK) != null
								&& ChatGroupInfoActivity.CLICK_MARK == JUMPHelper.safeParseInt(mMemberGridViewList.get(position).
								getExtendValue(ChatGroupInfoActivity.MARK) .toString())? Type.kick.ordinal() : Type.user.ordinal();
		return mark;
	}

	@Override
	public Object getItem(int position) {
		return mMemberGridViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.chat_group_info_grid_item, null);
			view.setTag(new ViewHold(view));
		}

		final ViewHold holder = (ViewHold) view.getTag();
		// Never shown by this adapter, but hidden on every bind because the layout may show it.
		holder.clickMark.setVisibility(View.GONE);
		final YYChatGroupMember member = mMemberGridViewList.get(position);
		// The overlay view may be absent from the layout, so every use of it checks for null
		// first.
		if(holder.mMemberIconMask != null){
			holder.mMemberIconMask.setVisibility(View.GONE);
		}
		// Here MARK is cast straight to Integer, unlike the string parsing in getItemViewType, so
		// this code assumes it was stored as an Integer.
		if (member.getExtendValue(ChatGroupInfoActivity.MARK) != null && ((Integer) member.getExtendValue(ChatGroupInfoActivity.MARK)).intValue() == ChatGroupInfoActivity.INVITE_MARK) {
			// 增加群成员按钮
			holder.container.setVisibility(View.VISIBLE);
			holder.mMemberIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_chatgroup_info_add_member));
			holder.mMemberIcon.setOnClickListener(new AntiFastClickListener() {

				@Override
				protected void onValidClick(View v) {
					// The listener is looked up when clicked, so one set after binding still gets
					// the event; with none set, the click does nothing.
					if (getListener() != null) {
						getListener().onAddClick();
					}
				}
			});
			holder.mMemberName.setText("");
			holder.ownerMark.setVisibility(View.GONE);
		} else if (member.getExtendValue(ChatGroupInfoActivity.MARK) != null && ((Integer) member.getExtendValue(ChatGroupInfoActivity.MARK)).intValue() == ChatGroupInfoActivity.CLICK_MARK) {
			// 点击踢人按钮
			holder.container.setVisibility(View.VISIBLE);
			holder.mMemberIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_chatgroup_info_minus_member));
			holder.mMemberIcon.setOnClickListener(new AntiFastClickListener() {
						
						@Override
						public void onValidClick(View v) {
							if (getListener() != null) {
								getListener().onKickClick();
							}
						}
					});
			holder.mMemberName.setText("");
			holder.ownerMark.setVisibility(View.GONE);
		} else {
			// 正常成员头像
			holder.container.setVisibility(View.VISIBLE);
			avatarManager.loadAvatarOnRoute(
					member, AvatarType.user, holder.mMemberIcon);
			holder.mMemberName.setText(member.getName());
			boolean isLoadImg = false;
			// A non-empty cached URL for this member shows the overlay and loads the image into
			// it, passing a transparent colour.
			if (!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(member.getId())) && holder.mMemberIconMask != null) {
				isLoadImg = true;
				String url = AvatarPlusImgCache.getInstance().getImgUrl(member.getId());
				holder.mMemberIconMask.setVisibility(View.VISIBLE);
				ImageLoaderUtil.setProfilePhotoImageByUrl(url, holder.mMemberIconMask, context.getResources().getColor(R.color.transparent), 0, null);
			}
			// The badge shows only if no overlay was loaded, the member is owner, and the group is
			// a team chat group; for example, an owner of a team group with no cached URL gets the
			// badge.
			holder.ownerMark.setVisibility((isLoadImg || !member.isOwner() || !JUMPHelper.isTeamChatGroup(member.getChatGroupId())) ? View.GONE : View.VISIBLE);
			
			holder.mMemberIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The member id string is passed through safeParseInt before opening the user
					// info screen.
					RedirectHelper.startUserInfo(context, JUMPHelper.safeParseInt(member.getId()));
				}
			});
		}
		return view;
	}

	private class ViewHold {
		ImageView mMemberIcon;
		ImageView mMemberIconMask;
		View ownerMark;
		View clickMark;
		TextView mMemberName;
		View container;

		public ViewHold(View view) {
			mMemberIcon = (ImageView) view.findViewById(R.id.chatgroup_info_grid_item_icon);
			mMemberName = (TextView) view.findViewById(R.id.chatgroup_info_grid_item_text);
			clickMark = view.findViewById(R.id.click_member_mark);
			container = view.findViewById(R.id.container);
			ownerMark = view.findViewById(R.id.chatgroup_info_grid_item_owner_logo);
			mMemberIconMask = (ImageView) view.findViewById(R.id.chatgroup_info_grid_item_icon_mask);
		}
	}
	
	/**
	 * Callbacks for the add and remove cells; each fires only when a listener has been set.
	 */
	public interface MemberOptListener {
		public void onAddClick();
		public void onKickClick();
	}
}
