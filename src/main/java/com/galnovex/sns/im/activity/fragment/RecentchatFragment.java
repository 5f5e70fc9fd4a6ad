package com.galnovex.sns.im.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.activity.AppNotifyActivity;
import com.galnovex.sns.im.activity.SearchActivity;
import com.galnovex.sns.im.adapter.RecentchatAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The messages tab: the recent chats, newest first, reloaded whenever they change; a tap opens the
 * chat, a long press offers to delete it, put it on top and silence it (as the service accounts'
 * list, PubAccountRecentFragment, does). A subclass may put a header (multi-login row, network
 * warning, search entry) in the header fields before initView; the title tells the connection
 * state through the OnStatusChange listener.
 */
public class RecentchatFragment extends BaseFragment implements View.OnClickListener {

    public interface OnStatusChange {
        void onStatusChange(String status);

        boolean isFirstTab();

        boolean isCurrentFragment();
    }

    protected View headView;
    protected View loginDivide;
    protected LinearLayout loginLL;
    protected ImageView loginNotifyIcon;
    protected TextView loginNotifyTxt;
    protected View netWorkUnAvaible;
    protected View searchView;
    protected INavBar inavBar;

    private ListView listView;
    private RecentchatAdapter adapter;
    private OnStatusChange onStatusChangeListener;
    /** The loads asked for; a load's list is shown only if no later one was asked (the pool may finish them out of order). */
    private final AtomicInteger loads = new AtomicInteger();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (YYIMDBNotifier.RECENT_CHAT_CHANGE.equals(intent.getAction()) || YYIMDBNotifier.USER_CHANGE.equals(intent.getAction())) {
                updateChat();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                showNetworkState();
            }
        }
    };

    public void setOnStatusChangeListener(OnStatusChange listener) {
        this.onStatusChangeListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof INavBar) {
            inavBar = (INavBar) activity;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recentchat;
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        listView = (ListView) rootView.findViewById(R.id.recent_chat_list);
        if (headView != null) {
            listView.addHeaderView(headView);
        }
        if (searchView != null) {
            searchView.setOnClickListener(this);
        }
        if (loginLL != null) {
            loginLL.setOnClickListener(this);
        }
        adapter = new RecentchatAdapter(getFragmentActivity(), false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof YYRecentChat)) {
                    return;
                }
                YYRecentChat chat = (YYRecentChat) item;
                String chatId = chat.getDirection() == YYMessage.DIRECTION_SEND ? chat.getToId() : chat.getFromId();
                // the app notifications have their own screen, as the search results open them
                if (CommonConstants.NOTIFY_APP.equals(chatId)) {
                    AppNotifyActivity.start(getFragmentActivity(), CommonConstants.NOTIFY_APP);
                    return;
                }
                Intent intent = new Intent(getFragmentActivity(), ChatActivity.class);
                intent.putExtra("EXTRA_CHAT_GROUP_ID", chatId);
                intent.putExtra("EXTRA_CHAT_GROUP_TYPE", chat.getChat_type());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof YYRecentChat)) {
                    return false;
                }
                YYRecentChat chat = (YYRecentChat) item;
                TextView name = (TextView) view.findViewById(R.id.recent_chat_name);
                showChatMore(chat.getChat_type(), chat.getDirection() == YYMessage.DIRECTION_SEND ? chat.getToId() : chat.getFromId(),
                        name == null ? "" : name.getText().toString());
                return true;
            }
        });
        IntentFilter filter = new IntentFilter(YYIMDBNotifier.RECENT_CHAT_CHANGE);
        filter.addAction(YYIMDBNotifier.USER_CHANGE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getFragmentActivity().registerReceiver(receiver, filter);
    }

    /**
     * Added as shown (the tab host's first showing of the tab), the fragment has no hidden change: it is told as one,
     * so that a subclass listening while shown (MultiLoginChatFragment's HasLoginEvent) listens from the start.
     */
    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isHidden()) {
            onHiddenChanged(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showMultiLogin();
        updateChat();
    }

    @Override
    public void onDestroy() {
        if (getFragmentActivity() != null && listView != null) {
            getFragmentActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (searchView != null && v == searchView) {
            startActivity(new Intent(getFragmentActivity(), SearchActivity.class));
        } else if (loginLL != null && v == loginLL) {
            startActivity(new Intent(getFragmentActivity(), com.selrivo.youpu.reg.ScanLoginManagerActivity.class));
        }
    }

    /**
     * Refreshes the header: the multi-login row while another client (PC, web) of the user is on, as the feed's
     * header shows it (its second text and icon while the phone's notifications are off), the network warning,
     * and the title through the status listener.
     */
    protected void showMultiLogin() {
        if (loginLL != null) {
            boolean other = UserInfoManager.getInstance().getMultiLoginStatus();
            boolean muted = YYIMChatManager.getInstance().getYmSettings().isNoPushMessage();
            loginLL.setVisibility(other ? View.VISIBLE : View.GONE);
            loginDivide.setVisibility(other ? View.VISIBLE : View.GONE);
            loginNotifyIcon.setVisibility(muted ? View.VISIBLE : View.GONE);
            loginNotifyTxt.setText(muted ? R.string.pc_has_login2 : R.string.pc_has_login);
        }
        showNetworkState();
    }

    private void showNetworkState() {
        if (getFragmentActivity() == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getFragmentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (netWorkUnAvaible != null) {
            netWorkUnAvaible.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
        if (onStatusChangeListener != null && onStatusChangeListener.isCurrentFragment()) {
            // the host's bar, shared by the tabs: no title arrow or buttons left from another tab
            if (inavBar != null && inavBar.getNavBar() != null) {
                inavBar.getNavBar().setVisibility(View.VISIBLE);
                inavBar.getNavBar().hideTitleIndicator();
                inavBar.getNavBar().setRightMode(NavBar.RightMode.DISABLED);
            }
            onStatusChangeListener.onStatusChange(connected ? "" : getString(R.string.im_not_connected));
        }
    }

    private void updateChat() {
        final int load = loads.incrementAndGet();
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<YYRecentChat> list = YYIMChatManager.getInstance().getRecentChat(null);
                if (getFragmentActivity() == null) {
                    return;
                }
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loads.get()) {
                            return;
                        }
                        adapter.setRecentChatList(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** The row's menu: its state is read on the pool, the dialog shown on the UI thread. */
    private void showChatMore(final String type, final String chatId, final String name) {
        final boolean group = "groupchat".equals(type);
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final YYIMChatManager manager = YYIMChatManager.getInstance();
                final boolean top = group && manager.IsChatGroupMsgTop(chatId) || manager.IsChatMsgTop(chatId);
                final boolean silent = group && manager.IsChatGroupMsgNoDistub(chatId) || manager.IsChatMsgNoDistub(chatId);
                if (getFragmentActivity() == null) {
                    return;
                }
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog = new Dialog(getFragmentActivity(), R.style.DialogStyle);
                        View v = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.chatgroup_more_op, null);
                        dialog.setContentView(v);
                        ((TextView) v.findViewById(R.id.push_room_text)).setText(top ? R.string.room_info_list_push_room_cancel : R.string.room_info_list_push_room);
                        ((TextView) v.findViewById(R.id.st_message_no_disturb_text)).setText(silent ? R.string.im_recent_chat_close_disturb : R.string.im_recent_chat_disturb);
                        View.OnClickListener onClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                dialog.dismiss();
                                if (button.getId() == R.id.delete) {
                                    PubAccountRecentFragment.removeChatHistoryDialog(getFragmentActivity(), chatId, TextUtils.isEmpty(name) ? chatId : name);
                                } else if (button.getId() == R.id.push_room && group) {
                                    manager.setChatGroupMsgTop(chatId, !top, null);
                                } else if (button.getId() == R.id.push_room) {
                                    manager.setChatMsgTop(chatId, !top, null);
                                } else if (group) {
                                    manager.setChatGroupMsgDistub(chatId, !silent, new YYIMSimpleCallBack() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            // a silenced group's messages no longer go to the group assistant
                                            if (manager.isChatGroupMsgCollectToAssastant(chatId)) {
                                                manager.setGroupMessageToAssistant(chatId, false, null);
                                            }
                                        }
                                    });
                                } else {
                                    manager.setChatMsgDistub(chatId, !silent, null);
                                }
                            }
                        };
                        v.findViewById(R.id.delete).setOnClickListener(onClick);
                        v.findViewById(R.id.push_room).setOnClickListener(onClick);
                        v.findViewById(R.id.st_message_no_disturb).setOnClickListener(onClick);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.getWindow().getAttributes().width = (int) (0.7 * DensityUtils.getScreenWidth(getFragmentActivity()));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                });
            }
        });
    }
}
