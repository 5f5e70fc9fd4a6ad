/*
 * Shows a flat list of chat groups with their name, member count, a project tag and an avatar. It
 * uses the standard BaseAdapter holder pattern. Three methods change the data: setData copies the
 * given list, addData appends only after a list exists, and appendItems creates a list first when
 * needed. Each of them refreshes the list. The group name arrives through an asynchronous callback
 * and is written into the row's holder, together with the current search string.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊适配器
 */
public class ChatGroupAdapter extends BaseAdapter
{

	private Context mContext;

	private List<YYChatGroup> mItems;

	private int avatarRadius;

	/**
	 * Controls whether each row shows its indicator image. The one-argument constructor sets it to
	 * true.
	 */
	private boolean mShowIndicator;

	private int grouplayout;

	// searchstr
	private String mSearchStr = null;

	/**
	 * Built with the default group icon and a radius taken from menu_avatar_width.
	 */
	private AvatarManager mAvatarManager;

	public ChatGroupAdapter(Context context)
	{
		this(context, null, true);
	}

	/**
	 * search may be null. It is only handed on to Util.setSearchStr when names are shown, and
	 * setSearchStr can replace it later.
	 */
	public ChatGroupAdapter(Context context, String search, boolean showIndicator)
	{
		mContext = context;
		mSearchStr = search;
		mShowIndicator = showIndicator;
		avatarRadius = (int) mContext.getResources().getDimension(R.dimen.avatar_width) / 2;
		grouplayout = R.layout.contacts_group_list_item_1;
		initAvatarManager();
	}

	private void initAvatarManager() {
		AvatarBuild builder = new AvatarBuild(mContext);
		builder.setDefaultMucIcon()
				.setAvatarRadius((int) mContext.getResources().getDimension(R.dimen.menu_avatar_width));
		mAvatarManager = builder.build();
	}
	
	public void setData(List<YYChatGroup> items)
	{
		// Copies the list, so later changes to the caller's list do not reach the adapter. A null
		// list makes the ArrayList constructor throw.
		mItems = new ArrayList<YYChatGroup>(items);
		notifyDataSetChanged();
	}

	public void addData(List<YYChatGroup> items)
	{
		// Does nothing until setData or appendItems has created mItems, and it also ignores a null
		// list.
		if (mItems != null && items != null)
		{
			mItems.addAll(items);
			notifyDataSetChanged();
		}
	}

	/**
	 * @Description 追加数据后刷新列表
	 */
	public void appendItems(List<YYChatGroup> items) {
		if (this.mItems == null) {
			this.mItems = new ArrayList<YYChatGroup>();
		}
		// Appends a copy of the given list. Unlike addData, this works before any setData call.
		this.mItems.addAll(new ArrayList<YYChatGroup>(items));
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Reports 0 before any data is set. getItem does not check bounds and relies on callers
		// keeping position below this count.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public YYChatGroup getItem(int position)
	{
		return mItems.get(position);
	}

	public List<YYChatGroup> getData()
	{
		return mItems;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final GroupItemHolder holder;
		YYChatGroup yyChatGroup = getItem(position);
		
		if (convertView == null)
		{
			holder = new GroupItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(grouplayout, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.contacts_list_item_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.count = (TextView) convertView.findViewById(R.id.contacts_list_item_count);

			holder.tag = (TextView) convertView.findViewById(R.id.text2);

			holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);

			holder.avatar.setVisibility(View.VISIBLE);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupItemHolder) convertView.getTag();
		}

		// The name is resolved through a callback instead of being set directly. The callback
		// writes into the holder captured here: on success it shows the resolved name, and on
		// error it shows an empty string. In both cases the text goes through Util.setSearchStr
		// with the current search string.
		YYChatGroup.dynamicLoadName(yyChatGroup.getName(), yyChatGroup.getChatGroupId(), new YYIMCallBack() {
			@Override
			public void onSuccess(Object obj) {
				String name = (String)obj;
				showGroupName(name);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showGroupName("");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			void showGroupName(String name){
				Util.setSearchStr(mContext, holder.name, name, mSearchStr);
			}
		});

		// The tag label is always given the project text and style, but it is visible only for
		// groups that JUMPHelper.isSenceGroup reports for the group id.
		boolean isProjectGroup = JUMPHelper.isSenceGroup(yyChatGroup.getId());
		holder.tag.setVisibility(isProjectGroup? View.VISIBLE : View.GONE);
		holder.tag.setText(mContext.getResources().getString(R.string.project));
		holder.tag.setBackgroundResource(R.drawable.contacts_5bccff_bg);
		holder.tag.setTextColor(mContext.getResources().getColor(R.color.color_5BCCFF));

		holder.indicator.setVisibility(mShowIndicator ? View.VISIBLE : View.GONE);
		holder.count.setVisibility(View.VISIBLE);
		holder.count.setText(String.valueOf(yyChatGroup.getMemberCount()));

		// Hides the divider on the last row only.
		holder.divider.setVisibility(position<getCount()-1 ? View.VISIBLE : View.GONE);
		mAvatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.muc, holder.avatar);
		return convertView;
	}

	public void setSearchStr(String searchStr){
		this.mSearchStr = searchStr;
	}
	
	 class GroupItemHolder
	{
		 public TextView name;
		 public ImageView avatar;
		 public TextView count;
		 public ImageView indicator;
		 public TextView tag;
		 public View divider;

	}
}
