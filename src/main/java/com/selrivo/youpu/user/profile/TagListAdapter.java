/*
 * Lists tags with their name, an approval count and the avatars of the members who approved. A row
 * shows an approve button when the given user id matches the signed-in user, and a praise icon
 * otherwise. Taps on either control are passed to listeners by row position, and avatar taps open
 * UserInfoActivity. Divider lines depend on the position: a header line above the first row, and a
 * different margin for the last row.
 */
package com.selrivo.youpu.user.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.TagAvatarLayout;
import com.galnovex.chaoke.base.esn.vo.Tag;

import java.util.List;

public class TagListAdapter extends BaseAdapter {
    private Context context;
    private List<Tag> tags;
    private LayoutInflater inflater;
    private OnApproveClickListener approveListener;
    private OnPraiseClickListener praiseListener;
    private int padding;
    /**
     * This id is compared with the signed-in user's id on every bind to choose between the approve
     * button and the praise icon.
     */
    private int currentUserId;

    public TagListAdapter(Context context, List<Tag> tags, int currentUserId) {
        this.context = context;
        this.tags = tags;
        inflater = LayoutInflater.from(context);
        padding = (int) context.getResources().getDimension(R.dimen.public_middle_padding);
        this.currentUserId = currentUserId;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * This holds the row being bound and is valid only during getView. The click listeners capture
     * the position, not this field.
     */
    TagViewHolder holder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_tag_list, null);
            holder = new TagViewHolder();
            holder.tagName = (TextView)convertView.findViewById(R.id.tag_name);
            holder.approveDesc = (TextView)convertView.findViewById(R.id.approve_desc);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.praise);
            holder.approveView = (TextView)convertView.findViewById(R.id.approve);
            holder.avatarLayout = (TagAvatarLayout) convertView.findViewById(R.id.tag_avatar);
            holder.line = (TextView) convertView.findViewById(R.id.line);
            holder.headerLine = convertView.findViewById(R.id.header_line);
            convertView.setTag(holder);
        }else {
            holder = (TagViewHolder)convertView.getTag();
        }
        Tag tag = tags.get(position);
        holder.avatarLayout.setData(tag.getMemeberList());
        // The listener is replaced on each bind, so a recycled row opens the profile of a member
        // of the tag it is now showing.
        holder.avatarLayout.setOnImgListener(new TagAvatarLayout.OnImgClickListener() {
            @Override
            public void onClick(int memberId) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("member_id", memberId);
                context.startActivity(intent);
            }
        });
        if (currentUserId == UserInfoManager.getInstance().getMuserId()) {
            holder.approveView.setVisibility(View.VISIBLE);
            holder.praiseIcon.setVisibility(View.GONE);
        } else {
            holder.approveView.setVisibility(View.GONE);
            holder.praiseIcon.setVisibility(View.VISIBLE);
        }
        holder.tagName.setText(tag.getTagName());
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The praise and approve listeners must be set before any row is tapped, because
                // the click handlers call them without a null check.
                praiseListener.onPraiseClick(position);
            }
        });
        // Only the value 1 selects the highlighted icon; any other value shows the plain one.
        if (tag.getIsMeApprove() == 1) {
            holder.praiseIcon.setImageResource(R.drawable.feed_like_highlight);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.feed_like);
        }
        holder.approveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveListener.onApproveClick(position);
            }
        });
        // The divider is 1px tall. Its margins are chosen below and applied on every bind, so
        // recycled rows do not keep old margins.
        LinearLayout.LayoutParams mLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (position == 0) {
            holder.headerLine.setVisibility(View.VISIBLE);
        } else {
            holder.headerLine.setVisibility(View.GONE);
        }
        // The last row's divider is full width with only a top margin, while other rows' dividers
        // are inset by the padding on both sides. With 3 tags, row 0 shows the header line and row
        // 2 gets the full-width divider.
        if (position == tags.size() - 1) {
            mLayoutPrams.setMargins(0,padding,0,0);
        } else {
            mLayoutPrams.setMargins(padding,padding,padding,0);
        }
        holder.line.setLayoutParams(mLayoutPrams);
        // The count is followed by a fixed Chinese suffix, so 5 is shown as "5人认可".
        holder.approveDesc.setText(String.valueOf(tag.getApproveNum()) + "人认可");
        return convertView;
    }

    public void setApproveListener(OnApproveClickListener approveListener) {
        this.approveListener = approveListener;
    }

    public void setPraiseListener(OnPraiseClickListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    class TagViewHolder {
        TextView tagName;
        TextView approveDesc;
        ImageView praiseIcon;
        TextView approveView;
        TagAvatarLayout avatarLayout;
        TextView line;
        View headerLine;
    }

    public interface OnApproveClickListener {
        void onApproveClick(int position);
    }

    public interface OnPraiseClickListener {
        void onPraiseClick(int position);
    }
}
