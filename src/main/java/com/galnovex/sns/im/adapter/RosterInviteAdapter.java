/*
 * Lists pending roster invitations, each row showing the inviter's avatar and name, an invitation
 * message and accept and refuse buttons. setData swaps in the list that getCount, getItem and
 * getView read. Accept and refuse pass the roster id to YYIMRosterManager with a null callback,
 * and nothing here removes or updates the row afterwards. Tapping the avatar opens the inviter's
 * user info.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织关系邀请提醒Adapter
 */
public class RosterInviteAdapter extends BaseAdapter {
    private Context context;
    private List<YYRoster> list = new ArrayList<YYRoster>();
    private AvatarManager avatarManager;

    public RosterInviteAdapter(Context context) {
        this.context = context;
        AvatarBuild avatarBuild = new AvatarBuild(context);
        avatarBuild.setDefaultUserIcon().setAvatarRadius(
                (int) context.getResources().getDimension(
                        R.dimen.list_height));
        this.avatarManager = avatarBuild.build();
    }

    /**
     * Stores the caller's list reference without copying or notifying; the caller must call
     * notifyDataSetChanged.
     */
    public void setData(List<YYRoster> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated without a parent and without a view holder, so every child view is
        // looked up again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.systeminfo_list_item, null);

        }
        final YYRoster invite = list.get(position);
        final ImageView headImg = (ImageView) convertView
                .findViewById(R.id.systeminfo_item_icon);

        String who = "";
        String imageUrl = "";
        YYUser rosterUser = invite.getUser();
        if (rosterUser != null) {
            who = rosterUser.getName();
            imageUrl = rosterUser.getAvatar();
        }
        // The roster id is shown when the invite has no user or the user's name is empty.
        if (TextUtils.isEmpty(who)) {
            who = invite.getRosterId();
        }


        ((TextView) convertView.findViewById(R.id.systeminfo_item_name))
                .setText(who);
        avatarManager.loadAvatarOnRoute(rosterUser,AvatarType.user,headImg);
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The roster id is converted to an int with JUMPHelper.safeParseInt to open the
                // user info page.
                RedirectHelper.startUserInfo(context,  JUMPHelper.safeParseInt(invite.getRosterId()));
            }

        });
        ((TextView) convertView.findViewById(R.id.systeminfo_item_msg))
                .setText(String.format(context.getString(R.string.im_roster_invite), who));
        TextView resultText = ((TextView) convertView
                .findViewById(R.id.systeminfo_item_result));
        Button btnAccept = (Button) convertView
                .findViewById(R.id.systeminfo_item_accept);
        Button btnRefuse = (Button) convertView
                .findViewById(R.id.systeminfo_item_refuse);

        // Recycled rows are reset on every bind: the result text is hidden and both buttons are
        // shown.
        resultText.setVisibility(View.GONE);
        btnAccept.setVisibility(View.VISIBLE);
        btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null callback means the outcome is not handled here, and the list held by
                // this adapter is left unchanged.
                YYIMRosterManager.getInstance()
                        .acceptRosterInvite(invite.getRosterId(), null);
            }
        });

        btnRefuse.setVisibility(View.VISIBLE);
        btnRefuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YYIMRosterManager.getInstance().refuseRosterInvite(
                        invite.getRosterId(), null);
            }
        });

        return convertView;
    }

}
