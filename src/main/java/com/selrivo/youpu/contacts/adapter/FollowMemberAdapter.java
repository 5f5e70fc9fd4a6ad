/*
 * Draws a user row with an avatar, a name highlighted against the inherited search text, and a
 * right-hand text giving the follow relationship. The avatar loader is built once in the
 * constructor with the avatar_width dimension as its radius.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.Util;

public class FollowMemberAdapter extends ContactsAdapter<UserData> {

    private AvatarManager mAvatarManager;

    public FollowMemberAdapter(Context context) {
        super(context, R.layout.contacts_list_item_2);
        initAvatarManager(context);
    }

    private void initAvatarManager(Context context) {
        mAvatarManager = new AvatarBuild(context)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width))
                .build();
    }

    public void convert(ViewHolder viewHolder, UserData data, int position) {
        // Only the first avatar in the array is used; the array must have at least one element.
        String avatar = data.getAvatars()[0];
        mAvatarManager.loadAvatar(data.getName(), avatar, (ImageView) viewHolder.getView(R.id.avatar));
        Util.setSearchStr(mContext, (TextView) viewHolder.getView(R.id.user_name), data.getName(), mSearchStr);
        viewHolder.setVisibility(R.id.tv_right, View.VISIBLE);
        // A follow value of 0 falls back to the follow status. Example: follow 0 and status 2
        // shows the mutual-follow text.
        int follow = data.getFollow();
        if (follow == 0) {
            follow = data.getFollowStatus();
        }
        // 1 maps to follow_already, 2 to follow_each, and every other value, including 3 and 4, to
        // not_follow.
        switch (follow) {
            case 1:
                viewHolder.setText(R.id.tv_right, mContext.getString(R.string.follow_already));
                break;
            case 2:
                viewHolder.setText(R.id.tv_right, mContext.getString(R.string.follow_each));
                break;
            case 3:
            case 4:
                viewHolder.setText(R.id.tv_right, mContext.getString(R.string.not_follow));
                break;
            default:
                viewHolder.setText(R.id.tv_right, mContext.getString(R.string.not_follow));
        }
    }
}
