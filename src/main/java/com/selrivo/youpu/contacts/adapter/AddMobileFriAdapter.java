/*
 * Binds phone-contact rows that can be added as friends, and groups the rows under letter headers.
 * setData sorts the list in place by the pinyin of each contact's getPname and keeps it in items.
 * For each row, convert uses that list to compare the row's first letter with the previous row's
 * and decides whether to show a header. The invite button opens FriendVerifyActivity only for a
 * mobile number; otherwise it shows a toast. Rows for people who are already friends get a
 * disabled "already added" button instead.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.friend.FriendVerifyActivity;
import com.selrivo.youpu.reg.sortlistview.CharacterParser2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 添加手机联系人 适配器
 */
public class AddMobileFriAdapter extends ContactsIndexableAdapter<FriendData>
{
	private AvatarManager mAvatarManager;

	/**
	 * The list last given to setData, already sorted. convert reads the entry at position - 1 from
	 * it to decide on a header. It stays null until setData receives a non-null list, and while it
	 * is null, header visibility for rows after the first keeps the GONE default.
	 */
	private List<FriendData> items;

	private CharacterParser2 characterParser = CharacterParser2.getInstance();

	public AddMobileFriAdapter(Context context)
	{
		super(context, R.layout.contacts_phone_select_item);
		initAvatarManager(context);
	}

	/**
	 * The avatar radius is the avatar_width dimension in pixels, truncated to an int.
	 */
	private void initAvatarManager(Context context) {
		mAvatarManager = new AvatarBuild(context)
				.setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width))
				.build();
	}

	@Override
	public void setData(List<FriendData> list)
	{
		// The caller's list itself is sorted, so the caller sees the new order too. A null list
		// skips sorting, leaves items unchanged and is still passed to the base class.
		if(null != list) {
			//排序一下
			Collections.sort(list, new Comparator<FriendData>() {
				@Override
				public int compare(FriendData objectA, FriendData objectB) {
					return comparePinyin(objectA, objectB);
				}

				private int comparePinyin(FriendData a, FriendData b) {
					String a_pinyin = PingYinTools.getPingYin(a.getPname());
					String b_pinyin = PingYinTools.getPingYin(b.getPname());
					// The comparison ignores case, so "an" and "An" compare equal and keep their
					// input order, since Collections.sort is stable.
					return a_pinyin.compareToIgnoreCase(b_pinyin);
				}
			});
			this.items = list;
		}
		super.setData(list);

	}

	@Override
	public void convert(ViewHolder holder, final FriendData friend, int position)
	{
		Button inviteBtn = holder.getView(R.id.btn_invite);
		inviteBtn.setTag(position);
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is refreshed before the mobile-number check, so it happens whether the
				// verify screen opens or the toast is shown.
				notifyDataSetChanged();
				if(Util.isMobileNum(friend.getPhone())) {
					Bundle bundle = new Bundle();
					// The friend is passed whole as a Serializable under "extra_frienddata" for
					// FriendVerifyActivity to read.
					bundle.putSerializable("extra_frienddata", friend);
					FriendVerifyActivity.start(mContext, bundle);
				}else{
					ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.only_can_invite_phone));
				}
			}
		});
		inviteBtn.setVisibility(View.VISIBLE);

		View select_btn  = holder.getView(R.id.select_btn);
		select_btn.setVisibility(View.GONE);

		if(friend.isFriend()){ //已经是好友
			hasAdded(inviteBtn);
		}else{
			add(inviteBtn);
		}

		TextView contacts_index = holder.getView(R.id.contacts_index);
		// The header starts as GONE on every bind, so a recycled row keeps no header from the row
		// it showed before. The substring call requires a non-empty user name.
		contacts_index.setVisibility(View.GONE);
		if(Util.isChineseOrCharacter(friend.getUserName().substring(0,1))) {
			String firstCharacter = getFirstCharacter(friend.getUserName());
			if(firstCharacter.matches("[A-Z]")) {
				// The first row always shows its letter. A later row shows one only when its
				// letter differs from the previous row's. For example, "Anna, Alex, Bob" shows A
				// on row 0, nothing on row 1 and B on row 2.
				if (position == 0) {
					contacts_index.setVisibility(View.VISIBLE);
					contacts_index.setText(firstCharacter.toUpperCase());
				} else {

					if (null != items) {
						String previousLetter = getFirstCharacter(items.get(position - 1).getUserName());
						if (firstCharacter.equalsIgnoreCase(previousLetter)) {
							contacts_index.setVisibility(View.GONE);
						} else {
							contacts_index.setVisibility(View.VISIBLE);
							contacts_index.setText(firstCharacter.toUpperCase());
						}
					}
				}
			}
		}else{ //不是中文或字母时，首项显示“#”
			// For a name that starts with neither a Chinese character nor a letter, only the first
			// row shows "#" and every other such row stays without a header.
			if (position == 0) {
				contacts_index.setVisibility(View.VISIBLE);
				contacts_index.setText("#");
			}else{
				contacts_index.setVisibility(View.GONE);
			}
		}


		ImageView avater = (ImageView) holder.getView(R.id.avatar);
		mAvatarManager.loadAvatar(friend.getUserName(), friend.getAvatar(), avater);
		holder.setVisibility(R.id.avatar, View.VISIBLE);
		holder.setText(R.id.user_name, friend.getUserName());
		holder.setText(R.id.phone_num, friend.getPhone());

		// The divider is hidden under the last row only. With 3 rows, rows 0 and 1 show it.
		holder.setVisibility(R.id.divider, position < getCount() - 1 ? View.VISIBLE : View.GONE);

	}

	/**
	 * Friends get a plain, disabled label with no background and a 19dp right margin. add uses
	 * 25dp and puts back the background, the color and the enabled state, because both methods run
	 * on recycled buttons.
	 */
	private void hasAdded(Button inviteBtn){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inviteBtn.getLayoutParams();
		lp.rightMargin = Util.dip2px(mContext, 19);
		inviteBtn.setText(mContext.getResources().getString(R.string.already_added));
		inviteBtn.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_black_light));
		Util.setMBackground(inviteBtn, null);
		inviteBtn.setEnabled(false);
	}

	private void add(Button inviteBtn){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inviteBtn.getLayoutParams();
		lp.rightMargin = Util.dip2px(mContext, 25);
		inviteBtn.setEnabled(true);
		inviteBtn.setText(mContext.getResources().getString(R.string.add));
		inviteBtn.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_btn_bg));
		Util.setMBackground(inviteBtn,  mContext.getResources(), R.drawable.btn_contacts_invite);
	}

	/**
	 * Takes the first letter of the spelling from CharacterParser2, in upper case. The caller
	 * checks it against [A-Z] before using it as a header.
	 */
	private String getFirstCharacter(String text){
		return characterParser.getSpelling(text).substring(0, 1).toUpperCase();
	}
}
