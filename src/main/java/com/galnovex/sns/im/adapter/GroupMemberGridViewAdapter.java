/*
 * Drives a grid of group members in which the leading cells show members, capped at maxNum, and
 * the final two cells are always an add cell and a remove cell. Add and remove taps go through
 * AntiFastClickListener to the MemberOptListener set by the caller, while a member tap opens that
 * user's info page. setData swaps in a new list and refreshes the grid, and avatars come from one
 * AvatarManager built in the constructor.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组成员
 */
public class GroupMemberGridViewAdapter extends BaseAdapter {

    /**
     * After setData this is the caller's list itself, not a copy; it starts empty, so before data
     * arrives the grid shows only the add and remove cells.
     */
    private List<ISelectUser> mMemberGridViewList = new ArrayList<>();

    private final AvatarManager avatarManager;
    public interface MemberOptListener {
        void onAddClick();

        void onKickClick();
    }
    /**
     * May stay null; the add and remove cells then ignore taps.
     */
    private MemberOptListener listener;
    private final Context context;

    /**
     * Upper bound on member cells; members past this index are not shown.
     */
    private int maxNum;


    /**
     * Only the number of constants is used, as a view type count of three.
     */
    private enum Type {
        invite, kick, user
    }

    public MemberOptListener getListener() {
        return listener;
    }

    public void setListener(MemberOptListener listener) {
        this.listener = listener;
    }

    public GroupMemberGridViewAdapter(Context context, int maxNum) {
        this.context = context;
        this.maxNum = maxNum;

        AvatarBuild avatarBuild = new AvatarBuild(context);
        // The avatar radius is the grid image size dimension truncated to whole pixels, set before
        // build so every member avatar uses it.
        avatarBuild.setAvatarRadius((int) context.getResources().getDimension(R.dimen.chatgroup_info_grid_image_size)).setDefaultMucIcon();
        avatarManager = avatarBuild.build();
    }

    @Override
    public int getCount() {
        // members shown, capped at maxNum, plus the add and delete cells
        int num = mMemberGridViewList.size()>maxNum?maxNum:mMemberGridViewList.size();
        // For example, 12 members with maxNum 10 give 10 + 2 = 12 cells, and 3 members give 3 + 2
        // = 5.
        num+=2;
        return num;
    }

    public void setData(List<ISelectUser> data) {
        // A null list is ignored, keeping the current members and skipping the refresh.
        if (data != null) {
            mMemberGridViewList = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return Type.values().length;
    }

    @Override
    public Object getItem(int i) {
        // Positions past the member list, such as the add and remove cells, return null instead of
        // throwing.
        if (mMemberGridViewList != null && i >= 0 && i < mMemberGridViewList.size()) {
            return mMemberGridViewList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.chat_group_info_grid_item, null);
            convertView.setTag(new ViewHold(convertView));
        }
        ViewHold viewHold = (ViewHold) convertView.getTag();
        // Hidden on every bind, so a recycled cell never keeps the mark.
        viewHold.clickMark.setVisibility(View.GONE);
        // The last two positions are tested before members: with 5 cells, index 3 is add and index
        // 4 is remove.
        if (index == getCount() - 2) {
            viewHold.container.setVisibility(View.VISIBLE);
            viewHold.mMemberIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_chatgroup_info_add_member));
            // A listener is set on each bind because the icon view is reused across positions; the
            // listener field is read at tap time, so a later setListener still takes effect.
            viewHold.mMemberIcon.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    if (getListener() != null) {
                        getListener().onAddClick();
                    }
                }
            });
            viewHold.mMemberName.setText(R.string.add);
            viewHold.ownerMark.setVisibility(View.GONE);
        } else if (index == getCount() - 1) {
            viewHold.container.setVisibility(View.VISIBLE);
            viewHold.mMemberIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_chatgroup_info_minus_member));
            viewHold.mMemberIcon.setOnClickListener(new AntiFastClickListener() {
                @Override
                public void onValidClick(View v) {
                    if (getListener() != null) {
                        getListener().onKickClick();
                    }
                }
            });
            viewHold.mMemberName.setText(R.string.delete);
            viewHold.ownerMark.setVisibility(View.GONE);
        } else {

            final ISelectUser member = (ISelectUser) getItem(index);
            // A null entry in the list hides the cell's content instead of binding it.
            if (member == null) {
                viewHold.container.setVisibility(View.GONE);
            } else {
                viewHold.container.setVisibility(View.VISIBLE);
                avatarManager.loadAvatar(member.getName(),member.getAvatar(),viewHold.mMemberIcon);
                viewHold.mMemberName.setText(member
                        .getName());

                viewHold.ownerMark.setVisibility(View.GONE);

                viewHold.mMemberIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RedirectHelper.startUserInfo(context,JUMPHelper.safeParseInt(member.getId()));
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Created once per inflated cell and stored as its tag, so later binds reuse the looked-up
     * views.
     */
    private class ViewHold {
        ImageView mMemberIcon;
        TextView mMemberName;
        View ownerMark, clickMark;
        View container;

        public ViewHold(View v) {
            mMemberIcon = (ImageView) v.findViewById(R.id.chatgroup_info_grid_item_icon);
            mMemberName = (TextView) v.findViewById(R.id.chatgroup_info_grid_item_text);
            clickMark = v.findViewById(R.id.click_member_mark);
            container = v.findViewById(R.id.container);
            ownerMark = v.findViewById(R.id.chatgroup_info_grid_item_owner_logo);
        }
    }
}
