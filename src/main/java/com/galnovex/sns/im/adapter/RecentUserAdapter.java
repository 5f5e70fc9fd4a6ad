/*
 * Shows the recent-conversation list read from IM local storage, with optional filtering by name.
 * requery or setRosterCache stores the full list behind a soft reference, and only
 * notifyDataSetChanged copies it, or a filtered subset when a search key is set, into
 * recentRosterList, which getCount, getItem, getView and getItemViewType read. A new query is
 * therefore not visible until notifyDataSetChanged runs. getView chooses the avatar, name and
 * trailing mark from the id prefix and from whether the item is a YYChatGroup. getItemViewType
 * splits the rows the same way into four view types.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话用户列表适配器
 */
public class RecentUserAdapter extends UserAdapter {
    private List<IUser> recentRosterList = new ArrayList<IUser>();
    private AvatarManager avatarManager;
    /**
     * Soft reference so the full list can be reclaimed under memory pressure; once cleared,
     * getPreSize returns 0 and notifyDataSetChanged keeps showing the previous recentRosterList.
     */
    private SoftReference<List<IUser>> recentRosterCache;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * 检索关键字
     */
    private String key = "";
    /**
     * Millisecond time of the last successful cache write; starting at 0 lets the first requery
     * write at once.
     */
    private long saveRecentChatTime = 0;

    public RecentUserAdapter(Context context) {
        this(context, false);
    }

    public RecentUserAdapter(Context context, boolean isPersonalVersion) {
        super(isPersonalVersion);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        AvatarBuild builder = new AvatarBuild(context);
        // The list icon dimension is cast from float to int pixels and used as the avatar radius.
        builder.setAvatarRadius((int) context.getResources().getDimension(
                R.dimen.contract_list_icon_size));
        avatarManager = builder.build();

    }

    /**
     * Size of the cached full list, not the filtered one, so during a search it can be larger than
     * getCount; 0 when nothing is cached or the reference was cleared.
     */
    public int getPreSize() {
        return recentRosterCache != null && recentRosterCache.get() != null ? recentRosterCache
                .get().size() : 0;
    }

    /**
     * 重新查询IM本地存储最近会话数据
     */
    public void requery() {
        List<IUser> recentUsers = YYIMChatManager.getInstance()
                .queryRecentUsers();
        // Throttle: with a write at t=0, a requery at 30 s skips the write and one at 61 s writes
        // again.
        if (System.currentTimeMillis() - saveRecentChatTime > 60000) {
            try {
                // 最多每分钟写入一次最近联系人缓存
                CacheUtil.newInstance(context).put("recentUsersList",
                        (Serializable) recentUsers);
                // The time is only updated after put succeeds, so a failed write (any exception,
                // including the Serializable cast) is swallowed and retried on the next requery.
                saveRecentChatTime = System.currentTimeMillis();
            } catch (Exception e) {

            }
        }
        // Only the cache is replaced here; the visible list changes when notifyDataSetChanged is
        // called.
        recentRosterCache = new SoftReference<List<IUser>>(recentUsers);
    }

    /**
     * 更新缓存数据(已经查询设置)
     *
     * @param rosterList
     */
    public void setRosterCache(List<IUser> rosterList) {
        // Like requery, this does not refresh the visible rows by itself.
        this.recentRosterCache = new SoftReference<List<IUser>>(rosterList);
    }

    /**
     * 检索已有部分数据
     *
     * @param key 用户名
     */
    public void search(String key) {
        // The key stays in effect for later notifyDataSetChanged calls, such as after a requery,
        // until it is set to null or empty.
        this.key = key;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // With no key the cached list object itself is shown, not a copy.
        if (TextUtils.isEmpty(key)) {
            if (recentRosterCache != null && recentRosterCache.get() != null) {
                recentRosterList = recentRosterCache.get();
            }
        } else {
            if (recentRosterCache != null && recentRosterCache.get() != null) {
                List<IUser> searchList = new ArrayList<IUser>();
                for (IUser user : recentRosterCache.get()) {
                    // Case-sensitive substring match on the display name; for example, key "an"
                    // keeps "Jane" but not "ANNA".
                    if (user.getName().contains(key)) {
                        searchList.add(user);
                    }
                }
                recentRosterList = searchList;
                super.notifyDataSetChanged();
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recentRosterList.size();
    }

    @Override
    public IUser getItem(int position) {
        return recentRosterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IUser recentUser = recentRosterList.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.recent_contact_list_item, parent, false);
            holder = new ViewHolder();
            holder.IconImage = (ImageView) convertView
                    .findViewById(R.id.recent_contact_list_item_icon);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.recent_contact_list_item_text);
            convertView.setTag(R.string.viewholder, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.viewholder);
        }
        // Clears any mark left on a recycled row before the prefix checks, since ids matching no
        // prefix set none.
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);

        // The three prefixes are mutually exclusive: "jgroup" and "sgroup" ids do not start with
        // "group".
        if (recentUser.getId().startsWith("group")) {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    context.getResources().getDrawable(
                            R.drawable.group_mark), null);
        } else if (recentUser.getId().startsWith("jgroup")) {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    context.getResources().getDrawable(
                            R.drawable.dealer_mark), null);
        } else if (recentUser.getId().startsWith("sgroup")) {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    context.getResources().getDrawable(
                            R.drawable.im_project_mark), null);
        }

        // Groups with a "group" id get the team avatar with a centred bitmap; every other
        // YYChatGroup uses the muc avatar.
        if (recentUser instanceof YYChatGroup) {

            // 群组头像及名称处理
            if (recentUser.getId().startsWith("group")) {
                avatarManager.setCenterInBitmapResId(R.drawable.contacts_ic_my_team);
                avatarManager.loadAvatarOnRoute(recentUser, AvatarType.team, holder.IconImage);
            } else {
                avatarManager.loadAvatarOnRoute(recentUser, AvatarType.muc, holder.IconImage);
            }
            final ViewHolder finalViewHolder = holder;
            // The group name is resolved asynchronously; only onSuccess writes the text, so on
            // error the row keeps whatever text it already had.
            YYChatGroup.dynamicLoadName(recentUser.getName(), recentUser.getId(), new YYIMCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    finalViewHolder.nameText.setText(s);
                }

                @Override
                public void onProgress(int i, String s) {

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        } else {

            // A row whose id equals the logged-in user's id is shown as the file transfer
            // assistant with a fixed icon and name.
            if (!TextUtils.isEmpty(recentUser.getId()) && recentUser.getId().equals(
                    YYIMSessionManager.getInstance().getUserId())) {
                holder.IconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.file_transfer_assistant));
                holder.nameText.setText(R.string.file_transfer_assistant);
            } else {
                avatarManager.loadAvatarOnRoute(recentUser, AvatarType.user, holder.IconImage);
                holder.nameText.setText(recentUser.getName());
            }
        }
        return convertView;
    }

    /**
     * 列表项视图缓存
     */
    private static class ViewHolder {
        ImageView IconImage = null;
        TextView nameText = null;
    }

    /**
     * 与最近聊天对象类型有关
     */
    public enum Type {
        /**
         * The ordinals serve as view type numbers, so they must stay contiguous from 0 and match
         * getViewTypeCount.
         */
        muc, team, user, fileAssistant;
    }

    @Override
    public int getViewTypeCount() {
        return Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        IUser recentUser = recentRosterList.get(position);
        // Mirrors the branching in getView: team for "group" ids, muc for other groups,
        // fileAssistant for the own user id, otherwise user.
        return recentUser instanceof YYChatGroup ? (recentUser.getId().startsWith("group") ? Type.team.ordinal() : Type.muc.ordinal()) : (recentUser.getId().equals(
                YYIMSessionManager.getInstance().getUserId()) ? Type.fileAssistant.ordinal() : Type.user.ordinal());
    }

}
