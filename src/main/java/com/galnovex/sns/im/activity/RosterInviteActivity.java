/*
 * Lists pending friend invitations and keeps the list current. init binds the views and gives the
 * list an empty view whose button opens MultiSearchActivity. It then loads the invites from
 * YYIMRosterManager into the adapter. While the activity is resumed, a receiver registered for
 * YYIMDBNotifier.ROSTER_CHANGE broadcasts reloads the whole list through updateData, and it is
 * unregistered on pause.
 */
package com.galnovex.sns.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.RosterInviteAdapter;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMRosterManager;

/**
 * 好友邀请查看界面
 */
public class RosterInviteActivity extends SimpleTopbarActivity{

    /**
     * Created once with the activity, so the instance registered in onResume is the same one
     * unregistered in onPause.
     */
    private RosterInviteReceiver receiver = new RosterInviteReceiver();
    private ListView inviteListView;
    private RosterInviteAdapter adapter;
    private View emptyView;
    private View emptyBtn;
    private TextView emptyMsg;

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_systeminfo);
        // Delegates to the private no-argument overload, and the bundle is not used.
        init();
    }

    @Override
    protected Object getTopbarTitle() {
        // Returns the resource id itself, an Integer, rather than a resolved string.
        return R.string.contact_newfriend;
    }

    private void init(){
        // 初始化成员变量
        inviteListView = (ListView) findViewById(R.id.system_info_listview);
        emptyView = findViewById(R.id.list_empty_view);
        emptyBtn = findViewById(R.id.empty_search_btn);
        emptyMsg = (TextView) findViewById(R.id.empty_msg);
        adapter = new RosterInviteAdapter(this);
        emptyMsg.setText(getResources().getString(R.string.empty_rosterinvite));

        emptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //离开页面
                Intent intent = new Intent(RosterInviteActivity.this,MultiSearchActivity.class);
                intent.putExtra("SEARCH_INTENT",0);
                startActivity(intent);
            }
        });
        // ListView shows the empty view whenever the adapter reports no items, so an empty invite
        // list shows the message and the search button.
        inviteListView.setEmptyView(emptyView);
        inviteListView.setAdapter(adapter);
        //刷新页面
        updateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册监听
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.ROSTER_CHANGE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销监听
        unregisterReceiver(receiver);
    }

    /**
     * 更新好友请求
     */
    private void updateData(){
        // Replaces the adapter's data with the full invite list from the roster manager singleton,
        // then notifies the list to redraw. The list is re-read in full each time rather than
        // patched.
        adapter.setData(YYIMRosterManager.getInstance().getInvites());
        adapter.notifyDataSetChanged();
    }

    /**
     * 好友请求广播
     */
    private class RosterInviteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    }
}
