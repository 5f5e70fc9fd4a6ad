package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * The group members to pick the receiver of an exclusive packet from, sorted by letter.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {
    public interface MemberClickListener {
        void onMemberSelected(RPUserBean user, int position);
    }

    private final Context context;
    private ArrayList<RPUserBean> data = new ArrayList<>();
    private MemberClickListener listener;

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void setOnMemberClickListener(MemberClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<RPUserBean> members) {
        data = new ArrayList<>(members);
        notifyDataSetChanged();
    }

    public ArrayList<RPUserBean> getData() {
        return data;
    }

    /**
     * Position of the first member under the letter, -1 when there is none.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < data.size(); i++) {
            String letters = data.get(i).sortLetters;
            if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.rp_group_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MemberHolder holder, int position) {
        final RPUserBean user = data.get(position);
        holder.nameText.setText(user.userNickname);
        if (!"none".equals(user.userAvatar)) {
            Glide.with(context).load(user.userAvatar).error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar).transform(new AvatarTransformation(context))
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.rp_avatar);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberSelected(user, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameText;

        MemberHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_item_avatar_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
        }
    }
}
