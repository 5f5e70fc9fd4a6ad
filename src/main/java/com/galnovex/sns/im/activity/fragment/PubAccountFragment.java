/*
 * Lists the user's public accounts from YYIMChatManager.queryPubAccounts and keeps the list
 * current while the fragment is resumed. updateList runs the query on a new thread and gives the
 * result to PubAccountAdapter on the UI thread. It runs on every onResume and on each
 * PUB_ACCOUNT_CHANGE broadcast; the receiver is registered in onResume and unregistered in
 * onPause. Tapping a row opens that account's chat. Long-pressing a subscribe account asks for
 * confirmation and calls removePubAccount. When the list is empty, a view with a button that opens
 * search is shown.
 */
package com.galnovex.sns.im.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.MultiSearchActivity;
import com.galnovex.sns.im.adapter.PubAccountAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.List;

public class PubAccountFragment extends BaseFragment {
    
    private ListView listView;
    
    private View emptyView;
    private TextView emptyMsg;
    private View emptyBtn;
    
    /**
     * One receiver instance is created with the fragment and reused for every register and
     * unregister pair.
     */
    private PubAccountReceiver receiver = new PubAccountReceiver();
    
    private PubAccountAdapter adapter;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pub_account;
    }
    
    @Override
    protected void initView(LayoutInflater inflater, View parent) {
        listView = (ListView) parent.findViewById(R.id.pub_account_list);
        emptyView = parent.findViewById(R.id.list_empty_view);
        emptyMsg = (TextView) parent.findViewById(R.id.empty_msg);
        emptyBtn = parent.findViewById(R.id.empty_search_btn);
        init();
    }
    
    private void init() {
        emptyMsg.setText(getResources().getString(R.string.empty_pubaccount));
        emptyBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getFragmentActivity(), MultiSearchActivity.class);
                intent.putExtra("SEARCH_INTENT", 2);
                getFragmentActivity().startActivity(intent );
            }
        });
        // ListView shows emptyView by itself whenever the adapter has no items, including before
        // the first query returns.
        listView.setEmptyView(emptyView);
        adapter = new PubAccountAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The account id is passed as the chat group id.
                openChatPage(adapter.getItem(position).getAccountId());
            }
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                YYPubAccount yyPubAccount = adapter.getItem(position);
                // Only subscribe accounts offer the unfollow dialog. Returning true consumes the
                // long press in both cases, so no item click follows it.
                if(yyPubAccount.isSubscribeAccount()) {
                    unfollowPubAccountDialog(yyPubAccount.getAccountId(), yyPubAccount.getName());
                }
                return true;
            }
        });
    }
    
    private void unfollowPubAccountDialog(final String accountId, String name){
        CustomDialog.Builder builder = new CustomDialog.Builder(getFragmentActivity());
        builder.setTitle(R.string.delete)
        .setMessage(getResources().getString(R.string.unfollow_pub_account_text, name))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            // onSuccess is empty, so the list changes only when updateList next runs, either from
            // the broadcast or from onResume. Errors show a fixed message, not errmsg.
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // 取消订阅
            	YYIMChatManager.getInstance().removePubAccount(accountId, new YYIMCallBack<Object>() {
                    
                    @Override
                    public void onSuccess(Object t) {
                    }
                    
                    @Override
                    public void onProgress(int progress, String status) {
                        
                    }
                    
                    @Override
                    public void onError(int code, String errmsg) {
                        getFragmentActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                ToastUtil.showShort(getFragmentActivity(), getString(R.string.im_cancel_follor_error));
                            }
                        });
                    }
                });
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }
    
    /**
     * The chat type "pubaccountchat" matches the one the detail screen passes to
     * ChatActivity.start.
     */
    private void openChatPage(String chatGroupId) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", chatGroupId);
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "pubaccountchat");
        startActivity(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        updateList();
        // The list is refreshed before the receiver is registered. Broadcasts are received only
        // between this call and onPause.
        getActivity().registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.PUB_ACCOUNT_CHANGE));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the register call in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }
    
    private class PubAccountReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new query thread, so several changes in quick succession
            // mean several queries.
            updateList();
        }
        
    }
    
    private void updateList() {
        // The database query runs on a plain worker thread. The adapter update and
        // notifyDataSetChanged are posted back to the UI thread.
        new Thread() {
            public void run() {
                final List<YYPubAccount> list = YYIMChatManager.getInstance().queryPubAccounts();
                // The fragment may be detached while the query runs. In that case getActivity
                // returns null and the result is dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The adapter's list is replaced with the new query result before
                        // notifyDataSetChanged redraws the rows.
                        adapter.setPubAccountList(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
    
}
