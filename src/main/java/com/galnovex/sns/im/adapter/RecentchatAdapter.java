package com.galnovex.sns.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recent chats: per row the avatar and name of the other side (user, group or public account),
 * the last message, its time and the unread count.
 */
public class RecentchatAdapter extends BaseAdapter {

    private final Context context;
    private final AvatarManager avatarManager;
    private List<YYRecentChat> recentChatList = new ArrayList<YYRecentChat>();
    /** The public accounts whose information was asked for. */
    private final Set<String> asked = new HashSet<String>();

    /**
     * @param subList true for a list under one entry of the main list (public accounts, group
     *                assistant); such rows show the same content.
     */
    public RecentchatAdapter(Context context, boolean subList) {
        this.context = context;
        AvatarBuild build = new AvatarBuild(context);
        build.setAvatarRadius((int) context.getResources().getDimension(R.dimen.contract_list_icon_size));
        avatarManager = build.build();
    }

    public void setRecentChatList(List<YYRecentChat> recentChatList) {
        this.recentChatList = recentChatList == null ? new ArrayList<YYRecentChat>() : recentChatList;
    }

    @Override
    public int getCount() {
        return recentChatList.size();
    }

    @Override
    public Object getItem(int position) {
        return recentChatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recent_chat_list_item, parent, false);
        }
        YYRecentChat chat = recentChatList.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.recent_chat_icon);
        TextView name = (TextView) convertView.findViewById(R.id.recent_chat_name);
        String title = chat.getDirection() == YYMessage.DIRECTION_SEND ? chat.getToId() : chat.getFromId();
        if ("groupchat".equals(chat.getChat_type()) && chat.getYyChatGroup() != null) {
            YYChatGroup group = chat.getYyChatGroup();
            title = group.getName();
            avatarManager.loadAvatarOnRoute(group, AvatarType.muc, icon);
        } else if ("pubaccountchat".equals(chat.getChat_type()) && chat.getYyPubAccount() != null) {
            YYPubAccount pubAccount = chat.getYyPubAccount();
            title = pubAccount.getName();
            avatarManager.loadAvatarOnRoute(pubAccount, AvatarType.pubaccount, icon);
        } else if (CommonConstants.NOTIFY_APP.equals(title)) {
            title = context.getString(R.string.title_app_notice);
        } else if ("pubaccountchat".equals(chat.getChat_type()) && asked.add(chat.getChatGroupId())) {
            // a public account not stored yet (its chat known from the server's digest): fetched as
            // ChatActivity does, then the row named
            final String id = chat.getChatGroupId();
            MessageHandler.getInstance().loadPubAccountInfo(id, new YYIMSimpleCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    final YYPubAccount account = YYIMChatManager.getInstance().queryPubAccount(id);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (YYRecentChat c : recentChatList) {
                                if (id.equals(c.getChatGroupId())) {
                                    c.setYyPubAccount(account);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        } else if ("systemchat".equals(chat.getChat_type())) {
            title = context.getString(R.string.systeminfo_title);
        } else if (IMHelper.isOwn(chat.getChatGroupId())) {
            title = context.getString(R.string.file_transfer_assistant);
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_transfer_assistant));
        } else if (chat.getUser() != null) {
            title = chat.getUser().getName();
            avatarManager.loadAvatarOnRoute(chat.getUser(), AvatarType.user, icon);
        }
        name.setText(title);
        TextView message = (TextView) convertView.findViewById(R.id.recent_chat_message);
        message.setText(IMMessageUtil.getRecentChatContent(context, chat, (int) message.getTextSize()));
        ((TextView) convertView.findViewById(R.id.recent_chat_time))
                .setText(chat.getDate() == null ? "" : TimeUtil.parseTimeSketchy(chat.getDate()));
        TextView unread = (TextView) convertView.findViewById(R.id.recent_chat_unread);
        int count = chat.getNewmsg_count();
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        return convertView;
    }
}
