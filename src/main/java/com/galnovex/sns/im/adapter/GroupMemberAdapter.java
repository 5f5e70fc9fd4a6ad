/*
 * Feeds a grid of group users, optionally followed by an add cell and a delete cell. Two inputs
 * decide how many extra cells appear: the adapter type given to the constructor (TYPE_USER,
 * TYPE_MEMBER, or any other value, which shows users only) and the level set through setData.
 * getCount works out the count and stores the result in mode as a side effect. getItemViewType
 * maps the two positions after the last user to the add and delete cells. getView draws each case,
 * badges the creator set through setCreatorId and loads avatars through an AvatarManager, and
 * callers read getMode to learn which actions the grid currently offers.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.sns.im.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    /**
     * Adapter types passed to the constructor and compared against type in getCount and
     * setCreatorId.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_MEMBER = 1;
    /**
     * These values 0, 1 and 2 match the view types getItemViewType returns for the user, add and
     * delete cells.
     */
    public static final int TYPE_ADMIN = 0;
    public static final int TYPE_ADD = 1;
    public static final int TYPE_DELETE = 2;
    public static final int TYPE_ALL = 2;
    /**
     * Three view types, matching the codes 0 to 2 that getItemViewType returns.
     */
    private static final int TYPE_MAX_COUNT = TYPE_ALL + 1;

    private List<UserData> users = new ArrayList<UserData>();
    private Context context;
    /**
     * Compared with 1 and 2 in getCount. Level 2 on a TYPE_USER adapter, and any level other than
     * 1 on a TYPE_MEMBER adapter, enable the admin cells.
     */
    private int level = 1;
    private int creatorId;
    private int type;
    public static final int MODE_ADMIN_BOTH = 0;
    public static final int MODE_ADMIN_ADD = 1;
    public static final int MODE_ADMIN_NONE = 2;
    public static final int MODE_MEMBER_BOTH = 3;
    public static final int MODE_MEMBER_ADD = 4;
    public static final int MODE_SHOW_ALL_USER = 5;
    /**
     * Recomputed on every getCount call, and stays -1 until the first one.
     */
    private int mode = -1;
    private AvatarManager avatarManager;

    public GroupMemberAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        // Avatars are drawn with the default user icon and a radius taken from group_avatar_width.
        final AvatarBuild avatarBuild = new AvatarBuild(this.context);
        avatarBuild.setDefaultUserIcon().
                setAvatarRadius((int) context.getResources().getDimension(R.dimen.group_avatar_width));
        avatarManager = avatarBuild.build();
    }

    public List<UserData> getData() {
        return users;
    }

    /**
     * Lists with the same elements in any order count as unchanged and send no notification. A
     * null list keeps the current users but still notifies.
     */
    public void setData(List<UserData> users) {
        boolean isSame = users != null &&
                users.containsAll(this.users) &&
                this.users.containsAll(users);
        if (!isSame) {
            if (users == null) {
                notifyDataSetChanged();
                return;
            }
            this.users = users;
            notifyDataSetChanged();
        }
    }

    /**
     * Also notifies when only the level changes. A null list updates the level but leaves the
     * users as they were.
     */
    public void setData(List<UserData> users, int level) {
        boolean isSame = users != null &&
                users.containsAll(this.users) &&
                this.users.containsAll(users);
        boolean isSameLevel = this.level == level;
        if (!isSame || !isSameLevel) {
            if (!isSameLevel) {
                this.level = level;
            }

            if (!isSame) {
                if (users == null) {
                    notifyDataSetChanged();
                    return;
                }
                this.users = users;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * On TYPE_USER adapters, moves the creator to the front of the stored list, which is the
     * caller's own list because setData keeps it by reference. A creatorId of 0, or an id that
     * matches no user, leaves the order alone. The id is stored for every type and drives the
     * creator badge.
     */
    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
        if (this.type == TYPE_USER) {
            UserData targetUser = null;
            for (UserData user : users) {
                if (creatorId == 0) {
                    break;
                }
                if (user.getMuid() == creatorId) {
                    targetUser = user;
                    break;
                }
            }
            if (targetUser != null) {
                users.remove(targetUser);
                users.add(0, targetUser);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: TYPE_USER at level 2 with 3 users gives mode MODE_ADMIN_BOTH and 5 cells, and
        // with 1 user gives MODE_ADMIN_ADD and 2 cells. At any other level it gives
        // MODE_ADMIN_NONE and only the users.
        int count = 0;
        count = users.size();
        if (this.type == TYPE_USER) {//用户管理、群成员管理
            if (this.level == 2) {//群管理
                if (users.size() > 1) {//admin有两个或以上，显示增加、删除
                    mode = MODE_ADMIN_BOTH;
                    count = users.size() + 2;
                } else {
                    mode = MODE_ADMIN_ADD;
                    count = users.size() + 1;
                }
            } else {
                mode = MODE_ADMIN_NONE;
                count = users.size();
            }
        } else if (this.type == TYPE_MEMBER) {//群成员邀请
            if (this.level == 1) {//普通用户
                count = users.size() + 1;
                mode = MODE_MEMBER_ADD;
            } else {//群管理，显示增加、删除
                // An admin on an empty member list gets only the add cell, because there is no one
                // to delete.
                if (users.size() > 0) {
                    mode = MODE_MEMBER_BOTH;
                    count = users.size() + 2;
                } else {//如果群成员人数为空则继续展示添加模块
                    mode = MODE_MEMBER_ADD;
                    count = users.size() + 1;
                }

            }
        } else {
            // Any other adapter type shows only the users, with no extra cells.
            mode = MODE_SHOW_ALL_USER;
            count = users.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for user positions, because the extra cells have no backing element.
        return users.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 users: positions 0 to 2 are users (0), position 3 is the add cell (1) and
        // position 4 is the delete cell (2). Position size+1 is reached only when getCount added
        // two extra cells.
        if (position == users.size()) {
            return 1;
        } else if (position == users.size() + 1) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from the item layout are not
            // applied.
            convertView = View.inflate(this.context, R.layout.group_info_grid_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.chatgroup_info_grid_item_text);
            holder.avatar = (ImageView) convertView.findViewById(R.id.chatgroup_info_grid_item_icon);
            holder.creatorLogo = (ImageView) convertView.findViewById(R.id.iv_creator_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch resets the colour, text, icon and badge visibility, because a recycled cell
        // may have shown another type before.
        switch (getItemViewType(position)) {
            case 0:
                UserData user = users.get(position);
                holder.creatorLogo.setVisibility(user != null
                        & user.getMuid() == creatorId ? View.VISIBLE : View.GONE);
                holder.title.setTextColor(this.context.getResources().getColor(R.color.main_text_color));
                holder.title.setText(user.getName());
                avatarManager.loadAvatar(user.getName(), user.getAvatar(), holder.avatar);
                break;
            case 1:
                holder.avatar.setImageResource(R.drawable.selector_chatgroup_info_add_member);
                // The add label follows mode as last set by getCount, so getCount must run before
                // getView. Admin modes get the admin wording and other modes get the member
                // wording.
                holder.title.setText((mode == MODE_ADMIN_ADD || mode == MODE_ADMIN_BOTH) ?
                        context.getString(R.string.group_admin_add) : context.getString(R.string.group_member_add));
                holder.title.setTextColor(this.context.getResources().getColor(R.color.color_9e));
                holder.creatorLogo.setVisibility(View.GONE);
                break;
            case 2:
                // Cancels any pending image load on this recycled ImageView, so a late avatar does
                // not overwrite the delete icon.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                holder.avatar.setImageResource(R.drawable.selector_chatgroup_info_minus_member);
                holder.title.setText(context.getString(R.string.group_member_del));
                holder.title.setTextColor(this.context.getResources().getColor(R.color.color_9e));
                holder.creatorLogo.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView avatar;
        ImageView creatorLogo;
    }

    /**
     * Returns the mode from the latest getCount, or -1 if getCount has not run yet.
     */
    public int getMode() {
        return mode;
    }

}
