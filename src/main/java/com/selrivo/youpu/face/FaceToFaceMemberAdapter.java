/*
 * Feeds face-to-face members to a grid, each cell showing an avatar loaded through an
 * AvatarManager and the member's name. The list is kept by reference: setMembers swaps it and
 * refreshes, and the fragment can also edit the list from getMembers directly and then call
 * notifyDataSetChanged itself.
 */
package com.selrivo.youpu.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.entity.chatgroup.YYFaceToFaceChatGroup.FaceToFaceMember;

import java.util.ArrayList;
import java.util.List;

public class FaceToFaceMemberAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this default list with the caller's list.
     */
    private List<FaceToFaceMember> members = new ArrayList<>();
    /**
     * Built once in the constructor with the avatar radius and shared by all cells.
     */
    AvatarManager avatarManager;

    public FaceToFaceMemberAdapter(Context context, List<FaceToFaceMember> members) {
        this.context = context;
        this.members = members;
        AvatarBuild avatarBuild = new AvatarBuild(context);
        avatarBuild.setAvatarRadius(R.dimen.face_to_face_icon_size);//设定头像大小
        avatarManager = avatarBuild.build();//build方法构造AvatarManager实例
    }

    public void setMembers(List<FaceToFaceMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public List<FaceToFaceMember> getMembers() {
        return members;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder2 holder2;
        if (view == null) {
            view = View.inflate(context, R.layout.item_face_to_face_member, null);
            holder2 = new ViewHolder2(view);
            view.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) view.getTag();
        }
        holder2.nameView.setVisibility(View.VISIBLE);
        FaceToFaceMember member = null;
        if (members != null) {
            member = members.get(index);
            // Loads the user avatar into this cell's image view, then sets the name text.
            avatarManager.loadAvatarOnRoute(member, AvatarType.user, holder2.avatarView);
            holder2.nameView.setText(member.getName());
        }
        return view;
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift when members are removed.
        return index;
    }

    @Override
    public Object getItem(int index) {
        return members.get(index);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    private class ViewHolder2 {
        ImageView avatarView;
        TextView nameView;

        public ViewHolder2(View view) {
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }
}
