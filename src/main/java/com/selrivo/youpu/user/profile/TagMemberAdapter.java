/*
 * Lists tag members in a ListView, one row each with an avatar and a name. A single AvatarManager,
 * built in the constructor with a radius taken from a dimension resource, loads every row's
 * avatar. Rows are recycled through a holder stored as the view's tag, and the avatar and name are
 * set again on each bind.
 */
package com.selrivo.youpu.user.profile;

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
import com.galnovex.chaoke.base.esn.vo.TagMemeber;

import java.util.List;

public class TagMemberAdapter extends BaseAdapter {
    private Context context;
    private List<TagMemeber> members;
    private LayoutInflater inflater;
    private AvatarManager avatarManager;

    public TagMemberAdapter(Context context, List<TagMemeber> members) {
        this.context = context;
        this.members = members;
        inflater = LayoutInflater.from(context);
        // Building the manager once here lets every row share the same avatar settings instead of
        // creating a manager per bind.
        avatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
    }
    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        // Only a missing convertView is inflated; a recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tag_user_list, null);
            holder = new MemberViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tag_name);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder)convertView.getTag();
        }
        TagMemeber member = members.get(position);
        // The avatar is loaded on every bind, so a recycled row shows this member's image. The
        // name is passed along with the URL that getAvatarUrl derives from the member's avatar
        // value.
        avatarManager.loadAvatar(member.getName(), AvatarManager.getAvatarUrl(member.getAvatar()), holder.avatar);
        holder.name.setText(member.getName());

        return convertView;
    }

    class MemberViewHolder {
        ImageView avatar;
        TextView name;
    }
}
