/*
 * Binds contact rows in contacts_list_item, filling in the avatar, the name with the search text
 * highlighted, an optional chat button and a divider. For UserData items it also sets the
 * department, and either a follow icon or the leader badge and organisation line. The to-chat and
 * show-department options are read from ContactsSelectDatas at construction. A subclass can set
 * showFollow to swap the forward arrow for the follow-state icon. Each bind sets visibilities
 * explicitly so values from another item do not remain.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.SubjectData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.activity.ChatActivity;

/**
 * 最常用的联系人adapter
 */
public class ContactsSimpleAdapter<E extends SubjectData> extends ContactsAdapter<E> {

    private AvatarManager mAvatarManager;

    /**
     * Stays false unless selectDatas enables it. Even when on, the department line appears only if
     * the user has a non-empty department name.
     */
    private boolean showUserDeptname;

    protected boolean showFollow = false;

    public ContactsSimpleAdapter(Context context, ContactsSelectDatas selectDatas) {
        super(context, R.layout.contacts_list_item);

        // With null selectDatas, as from the one-argument constructor, mToChat and
        // showUserDeptname keep their default false.
        if (selectDatas != null) {
            mToChat = selectDatas.isToChat();
            showUserDeptname = selectDatas.isShowUserDeptName();
        }
        initAvatarManager(context);
    }

    public ContactsSimpleAdapter(Context context) {
        this(context, null);
    }

    private void initAvatarManager(Context context) {
        mAvatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
    }

    @Override
    public void convert(ViewHolder holder, final E item, int position) {
		
		String[] avatarImages = item.getAvatars();
        String avatarImage = null;
		// Two or more avatars use the one at index 1. Exactly one uses index 0, adding
		// ".middle.jpg" when it has no size suffix: ["u/7"] becomes "u/7.middle.jpg", while
		// ["u/7.big.jpg"] stays as it is. A null array leaves the URL null.
		if (avatarImages != null) {
			if (avatarImages.length > 1){
				avatarImage = avatarImages[1];
			} else if (avatarImages.length == 1) {
				avatarImage = avatarImages[0];
				if(!TextUtils.isEmpty(avatarImage) && !avatarImage.endsWith(".thumb.jpg") && !avatarImage.endsWith(".middle.jpg")&& !avatarImage.endsWith(".big.jpg")){
					avatarImage = avatarImage + ".middle.jpg";
				}
			}
		}
        mAvatarManager.loadAvatar(item.getName(), avatarImage, (ImageView) holder.getView(R.id.avatar));
        // Highlights ContactsAdapter.mSearchStr inside the name, since this class extends
        // ContactsAdapter directly.
        Util.setSearchStr(mContext, (TextView) holder.getView(R.id.user_name), item.getName(), mSearchStr);

        // Shown first. The non-follow branch hides it again for UserData items.
        holder.setVisibility(R.id.follow_img, View.VISIBLE);

        if (mToChat) {
            holder.getView(R.id.to_chat).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens ChatActivity with the item's muid as a decimal string.
                    ChatActivity.start(mContext, Integer.toString(((UserData) item).getMuid()), "chat", -1L);
                }
            });
            holder.getView(R.id.to_chat).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.to_chat).setVisibility(View.GONE);
        }

        // The divider is hidden on the last row only.
        if (position < getCount() - 1) {
            holder.setVisibility(R.id.divider, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.divider, View.GONE);
        }

        // 关注标记
        if (showFollow) {
            if (item instanceof UserData) {
                UserData user = (UserData) item;

                holder.setText(R.id.tv_dept_name, user.getDeptName());
                holder.getView(R.id.tv_dept_name).setVisibility((!TextUtils.isEmpty(user.getDeptName()) && showUserDeptname) ? View.VISIBLE : View.GONE);

                // A follow value of 1 shows follow1 and 2 shows follow2. A value of 3, 4 or any
                // other value shows follow3.
                switch (user.getFollow()) {
                    case 1: {
                        holder.setImageResource(R.id.follow_img, R.drawable.follow1);
                        break;
                    }
                    case 2: {
                        holder.setImageResource(R.id.follow_img, R.drawable.follow2);
                        break;
                    }
                    case 3:
                    case 4: {
                        holder.setImageResource(R.id.follow_img, R.drawable.follow3);
                        break;
                    }
                    default: {
                        holder.setImageResource(R.id.follow_img, R.drawable.follow3);
                    }
                }
            }
        } else {
            if (item instanceof UserData) {
                UserData user = (UserData) item;

                holder.setText(R.id.tv_dept_name, user.getDeptName());
                holder.getView(R.id.tv_dept_name).setVisibility((!TextUtils.isEmpty(user.getDeptName()) && showUserDeptname) ? View.VISIBLE : View.GONE);

                // For users the follow image is hidden, though its drawable is still set to
                // nav_forward below. For items that are not UserData it stays visible from the
                // step above and shows the forward arrow.
                holder.getView(R.id.follow_img).setVisibility(View.GONE);
                if (user.isDeptLeader()) {
                    holder.getView(R.id.tv_leader).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_leader).setVisibility(View.GONE);
                }

                // 二级组织单位
                String orgName = user.getOrgName();
                // The organisation line appears only when the name is non-empty, and is hidden
                // otherwise.
                if (!TextUtils.isEmpty(orgName)) {
                    TextView tv = (TextView) holder.getView(R.id.tv_middle_row_3);
                    tv.setText(orgName);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_middle_row_3).setVisibility(View.GONE);
                }
                
            }
            holder.setImageResource(R.id.follow_img, R.drawable.nav_forward);
        }
    }

}
