/*
 * Lists recent chats in one of two modes chosen by the intent extra "MODE": 0 lists chats in the
 * "GROUP" extra's group, and any other value lists chats collected to the group assistant.
 * initView shows a cached list at once and registers for RECENT_CHAT_CHANGE broadcasts. onResume
 * and each broadcast then rebuild the list on a pool thread through updateRunnable, which hands
 * the result to the adapter on the UI thread. The builders merge saved drafts and write the list
 * back to the cache at most about once a minute. A tap opens a page or a chat, and a long press
 * opens a dialog to delete, pin or mute.
 */
package com.galnovex.sns.im.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.adapter.RecentchatAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PubAccountRecentFragment extends BaseFragment {

    /**
     * These are the cache keys, one per mode: initView reads the key for the current mode and the
     * matching builder writes it.
     */
    public static final String PUBACCOUNT_RECENT_LIST_CACHE_KEY = "pubaccount_recent_list";
    public static final String GROUP_ASSISTANT_RECENT_LIST_CACHE_KEY = "group_assistant_recent_list";

    private ListView listView;
    private RecentchatAdapter adapter;
    /**
     * The runnable is shared by every refresh, and it reads the mode again on each run. The list
     * is built on the pool thread and only the adapter update is posted to the UI thread.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            // Mode 0 builds the group list; any other MODE value builds the assistant list.
            final List<YYRecentChat> finalRecentChatList = getMode() == 0?getPubAccountRecentList():getGroupAssistantRecentList();
            getFragmentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setRecentChatList(finalRecentChatList);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };
    private RecentchatItemLongClickListener itemLongClickListener = new RecentchatItemLongClickListener();
    private RecentchatItemClickListener itemClickListener = new RecentchatItemClickListener();
    private ChatReceiver receiver = new ChatReceiver();

    private String getGroup() {
        // This returns null when the intent has no "GROUP" extra.
        return getFragmentActivity().getIntent().getStringExtra("GROUP");
    }

    public int getMode() {
        // This defaults to 0 when the extra is missing.
        return getFragmentActivity().getIntent().getIntExtra("MODE", 0);
    }

    /** MODE 0 lists only the chats whose group equals the GROUP extra. */
    private boolean isInGroup(YYRecentChat chat) {
        // A chat with a null group is excluded. When the GROUP extra is missing, equals(null) is
        // false for every chat, so mode 0 lists nothing.
        return chat.getGroup() != null && chat.getGroup().equals(getGroup());
    }

    private List<YYRecentChat> getPubAccountRecentList() {
        // The full recent-chat list is fetched and then filtered in memory.
        List<YYRecentChat> allRecentChatList = YYIMChatManager.getInstance().getRecentChat(null);
        List<YYRecentChat> list = new ArrayList<>();
        for (YYRecentChat chat : allRecentChatList) {
            if (isInGroup(chat)) {
                // The peer id is the sender for received chats and the recipient otherwise. It
                // keys the draft lookup and the qz id.
                String chatGroupId = chat.getDirection() == YYMessage.DIRECTION_RECEIVE ? chat.getFromId() : chat.getToId();
                String drafts = IMHelper.getDraft(chatGroupId);
                // A stored draft puts its content under the peer id as extend key and moves the
                // date forward if the draft is newer. For example, a chat dated 1000 with a draft
                // at 1500 takes date 1500, while a draft at 900 leaves it at 1000.
                if (!TextUtils.isEmpty(drafts)) {
                    chat.setExtendValue(chatGroupId, IMHelper.safeGetDraftContent(drafts));
                    long time = IMHelper.safeGetDraftTime(drafts);
                    if (chat.getDate() < time) {
                        chat.setDate(time);
                    }
                }
                // 设置 qzname
                String qzname = IMHelper.getQZname(String.valueOf(JUMPHelper.getQzid(chatGroupId)));
                // The "qzname" extend value is set only when IMHelper returns a non-empty name for
                // this chat's qz id.
                if (!TextUtils.isEmpty(qzname)) {
                    chat.setExtendValue("qzname", qzname);
                }
                list.add(chat);
            }
        }
        // The cache is written only when more than 60,000 ms have passed since the last successful
        // write. saveRecentChatTime starts at 0, so the first build always writes. The time is
        // updated only after put succeeds, so a failed write is tried again on the next build.
        if (System.currentTimeMillis() - saveRecentChatTime > 60*1000) {
        try {
            // An ArrayList is Serializable, so the cast holds for the list built above.
            CacheUtil.newInstance(getActivity()).put(PUBACCOUNT_RECENT_LIST_CACHE_KEY, (Serializable) list);
            saveRecentChatTime = System.currentTimeMillis();
        } catch (Exception e) {
            // ignore
            }
        }
        return list;
    }

    /**
     * This timestamp is shared by both builders, so a write in either mode counts toward the
     * one-minute throttle.
     */
    private long saveRecentChatTime = 0l;
    private List<YYRecentChat> getGroupAssistantRecentList() {
        List<YYRecentChat> allRecentChatList = YYIMChatManager.getInstance().getRecentChat(null);
        List<YYRecentChat> list = new ArrayList<>();
        for (YYRecentChat chat : allRecentChatList) {
            // A chat is kept when it is collected to the assistant and its last @ session version
            // is not newer than the last read one. For example, at 5 and read 5 it is kept, and at
            // 6 and read 5 it is dropped. This mode does not add qzname.
            if (chat.isCollectToAssistant() && chat.getLastAtSessionVersion() <= chat.getLastReadedSessionVersion()) {
                String chatGroupId = chat.getDirection() == YYMessage.DIRECTION_RECEIVE ? chat.getFromId() : chat.getToId();
                String drafts = IMHelper.getDraft(chatGroupId);
                if (!TextUtils.isEmpty(drafts)) {
                    chat.setExtendValue(chatGroupId, IMHelper.safeGetDraftContent(drafts));
                    long time = IMHelper.safeGetDraftTime(drafts);
                    if (chat.getDate() < time) {
                        chat.setDate(time);
                    }
                }
                list.add(chat);
            }
        }
        if (System.currentTimeMillis() - saveRecentChatTime > 60*1000) {
            try {
                CacheUtil.newInstance(getActivity()).put(GROUP_ASSISTANT_RECENT_LIST_CACHE_KEY, (Serializable) list);
                saveRecentChatTime = System.currentTimeMillis();
            } catch (Exception e) {
                // ignore
            }
        }
        return list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pub_account_recent;
    }

    @Override
    protected void initView(LayoutInflater inflater, View fragmentView) {
        listView = (ListView) fragmentView.findViewById(R.id.listView);
        adapter = new RecentchatAdapter(getFragmentActivity(), true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired.
        getFragmentActivity().registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.RECENT_CHAT_CHANGE));

        List<YYRecentChat> dataSource = null;
        String key =getMode() == 0?PUBACCOUNT_RECENT_LIST_CACHE_KEY:GROUP_ASSISTANT_RECENT_LIST_CACHE_KEY;
        // The cached list is shown immediately, before the background rebuild that onResume starts
        // replaces it.
        Object obj = CacheUtil.newInstance(getActivity()).getAsObject(key);
        if (obj != null) {
            // The unchecked cast relies on the cache holding the list that a builder stored under
            // this key.
            dataSource = (List<YYRecentChat>) obj;
            // The mode-0 key is shared by every GROUP value, so the cached list is filtered again
            // by the current group before it is shown.
            if (getMode() == 0) {
                List<YYRecentChat> groupList = new ArrayList<>();
                for (YYRecentChat chat : dataSource) {
                    if (isInGroup(chat)) {
                        groupList.add(chat);
                    }
                }
                dataSource = groupList;
            }
        }
        // The list is left empty when there is no cached list for this key.
        if (dataSource != null && adapter != null) {
            adapter.setRecentChatList(dataSource);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // This matches the registerReceiver call in initView.
        getFragmentActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt every time the fragment resumes, as well as on each change
        // broadcast.
        updateChat();
    }

    private void updateChat() {
        CommonThreadPoolExecutor.getInstance().execute(updateRunnable);
    }

    private class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, although the filter only admits RECENT_CHAT_CHANGE.
            if (intent.getAction().equals(YYIMDBNotifier.RECENT_CHAT_CHANGE)) {
                updateChat();
            }
        }
    }

    private class RecentchatItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes the adapter's current list, which updateRunnable may replace on
            // the UI thread.
            final YYRecentChat chat = (YYRecentChat) adapter.getItem(position);
            String name = "";
            // The peer id is the recipient for sent chats and the sender otherwise.
            final String chatGroupId = chat.getDirection() == YYMessage.DIRECTION_SEND ? chat.getToId() : chat.getFromId();
            // A switch on a String needs a non-null chat type. The default block is written first
            // but runs only when no case matches.
            switch (chat.getChat_type()) {
            default: {
                if (chat.getUser() != null) {
                    name = chat.getUser().getName();
                }
                break;
            }
            case "groupchat": {
                YYChatGroup yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(chatGroupId);
                if (yyChatGroup != null) {
                    name = yyChatGroup.getName();
                }
                break;
            }
            case "pubaccountchat": {
                YYPubAccount pubAccount = chat.getYyPubAccount();
                if (pubAccount != null) {
                    name = pubAccount.getName();
                }
                break;
            }
            case "systemchat": {
                name = getResources().getString(R.string.systeminfo_title);
                break;
            }
            }

            // An empty name falls back to the id. For example, a groupchat whose group is not
            // found shows its chatGroupId in the delete prompt.
            name = TextUtils.isEmpty(name) ? chatGroupId : name;
            final String nameFinal = name;
            final String type = chat.getChat_type();

            showChatGroupMore(type, chatGroupId, nameFinal);
            return true;
        }

    }

    private class RecentchatItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            YYRecentChat chat = (YYRecentChat) adapter.getItem(position);
            final String chatgroupId = chat.getDirection() == YYMessage.DIRECTION_SEND?chat.getToId():chat.getFromId();

            // A public-account chat whose account has a non-empty business id opens that account's
            // page instead of ChatActivity.
            if(chat.getChat_type().equals("pubaccountchat") && chat.getYyPubAccount() != null && !TextUtils.isEmpty(chat.getYyPubAccount().getBusinessId())) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // On a pool thread, this sets the chat's message state to 2 and then calls
                        // getMessage for the chat.
                        YYIMChatManager.getInstance().batchUpdateMessageState(chatgroupId, 2);
                         YYIMChatManager.getInstance().getMessage(chatgroupId, "pubaccountchat", 0, 15);
                    }
                });
                // The qz id derived from the chat id is passed as a string together with the
                // business id.
                YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewAppPage(getFragmentActivity(),
                        chat.getYyPubAccount().getBusinessId(), String.valueOf(JUMPHelper.getQzid(chatgroupId)));
                // The tap is recorded as a "click" event with the business id.
                DataCollectionManager.getInstance().collectionData(chat.getYyPubAccount().getBusinessId(),
                        "click", "0");
            }else{
                // Every other chat opens ChatActivity with its id and chat type as extras.
                Intent intent = new Intent(getFragmentActivity(), ChatActivity.class);
                intent.putExtra("EXTRA_CHAT_GROUP_ID", chatgroupId);
                intent.putExtra("EXTRA_CHAT_GROUP_TYPE", chat.getChat_type());
                startActivity(intent);
            }
        }

    }

    /**
     * The current pin and mute states are read on a pool thread, and the dialog is built on the UI
     * thread. The dialog labels and actions use those values as they were read when it opened.
     */
    private void showChatGroupMore(final String type, final String chatGroupIdFinal, final String nameFinal) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The chat counts as pinned if the group-level flag is set for a groupchat, or if
                // the per-chat flag is set for any type. For example, a groupchat pinned only at
                // group level gives true, and the dialog offers to cancel pinning.
                final boolean isTop = (type.equals("groupchat")
                        && YYIMChatManager.getInstance().IsChatGroupMsgTop(chatGroupIdFinal))
                        || (YYIMChatManager.getInstance().IsChatMsgTop(chatGroupIdFinal));
                final boolean isNoDitub = (type.equals("groupchat")
                        && YYIMChatManager.getInstance().IsChatGroupMsgNoDistub(chatGroupIdFinal))
                        || (YYIMChatManager.getInstance().IsChatMsgNoDistub(chatGroupIdFinal));

                getFragmentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        final Dialog dialog = new Dialog(getFragmentActivity(), R.style.DialogStyle);

                        LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
                        View v = inflater.inflate(R.layout.chatgroup_more_op, null);
                        dialog.setContentView(v);

                        // 删除操作
                        View deleteBtn = v.findViewById(R.id.delete);
                        deleteBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Delete first opens a confirmation dialog and then closes this
                                // menu.
                                removeChatHistoryDialog(getFragmentActivity(), chatGroupIdFinal, nameFinal);
                                dialog.dismiss();
                            }
                        });

                        // 置顶功能
                        View pushBtn = v.findViewById(R.id.push_room);
                        TextView pushTextView = (TextView) v.findViewById(R.id.push_room_text);
                        // The label offers the opposite of the current state.
                        if (isTop) {
                            pushTextView.setText(R.string.room_info_list_push_room_cancel);
                        } else {
                            pushTextView.setText(R.string.room_info_list_push_room);
                        }
                        pushBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The chat type picks the setter. "chat" and any unknown type use
                                // setChatMsgTop, and the value sent is the negation of isTop. No
                                // callback is passed, so the result is not reported here.
                                if (type.equals("chat")) {
                                    YYIMChatManager.getInstance().setChatMsgTop(chatGroupIdFinal, isTop ? false : true,
                                            null);
                                } else if (type.equals("groupchat")) {
                                    YYIMChatManager.getInstance().setChatGroupMsgTop(chatGroupIdFinal,
                                            isTop ? false : true, null);
                                } else if (type.equals("pubaccountchat")) {
                                    YYIMChatManager.getInstance().setPubAccountTop(chatGroupIdFinal,
                                            isTop ? false : true, null);
                                } else {
                                    // default value
                                    YYIMChatManager.getInstance().setChatMsgTop(chatGroupIdFinal, isTop ? false : true,
                                            null);
                                }
                                dialog.dismiss();
                            }
                        });

                        // 免打扰操作
                        View disturbBtn = v.findViewById(R.id.st_message_no_disturb);
                        TextView disturbTextView = (TextView) v.findViewById(R.id.st_message_no_disturb_text);
                        if (isNoDitub) {
                            disturbTextView.setText(R.string.im_recent_chat_close_disturb);
                        } else {
                            disturbTextView.setText(R.string.im_recent_chat_disturb);
                        }
                        disturbBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (type.equals("chat")) {
                                    YYIMChatManager.getInstance().setChatMsgDistub(chatGroupIdFinal,
                                            isNoDitub ? false : true, null);
                                } else if (type.equals("groupchat")) {
                                    // For a groupchat, after the mute change succeeds, the group
                                    // is also taken out of the assistant if it is collected there.
                                    YYIMChatManager.getInstance().setChatGroupMsgDistub(chatGroupIdFinal,
                                            isNoDitub ? false : true, new YYIMSimpleCallBack() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    if (YYIMChatManager.getInstance()
                                                            .isChatGroupMsgCollectToAssastant(chatGroupIdFinal)) {
                                                        YYIMChatManager.getInstance().setGroupMessageToAssistant(chatGroupIdFinal,
                                                                false, null);
                                                    }
                                                }
                                            });
                                } else if (type.equals("pubaccountchat")) {
                                    YYIMChatManager.getInstance().setPubAccountDistub(chatGroupIdFinal,
                                            isNoDitub ? false : true, null);
                                } else {
                                    YYIMChatManager.getInstance().setChatMsgDistub(chatGroupIdFinal,
                                            isNoDitub ? false : true, null);
                                }
                                dialog.dismiss();
                            }
                        });

                        Window dialogWindow = dialog.getWindow();
                        dialogWindow.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                        // lp.width is set to 70% of the screen width; for example, a 1080 px
                        // screen gives 756.
                        lp.width = (int) (0.7 * DensityUtils.getScreenWidth(getFragmentActivity()));
                        // Touching outside the dialog closes it without any action.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * 删除回话框
     */
    static void removeChatHistoryDialog(Activity activity, final String chatGroupId, final String name) {
        // The method is static and takes the Activity, so it depends on no fragment state. The
        // name is formatted into the deleteChatHistory_text message.
        new CustomDialog.Builder(activity).setTitle(R.string.delete)
                .setMessage(activity.getResources().getString(R.string.deleteChatHistory_text, name))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This deletes the chat by id only when the user confirms.
                        YYIMChatManager.getInstance().deleteChatById(chatGroupId);
                        //网状会议需要单独处理
                        if (chatGroupId.equals("netconference")) {
                            // Deleting the "netconference" chat also removes the VoIP notify
                            // message.
                            YYIMChatManager.getInstance().delVoipNotifyMessage();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    // Choosing "no" performs no action.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }
}
