package com.galnovex.sns.im.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.galnovex.sns.im.entity.message.YYMucMessageDetail;

import java.util.List;

/**
 * The read state of one group message (EXTRA_CHAT_GROUP_ID, MESSAGE_PID) under the group's name
 * (TITLE): the members that have read it and those that have not, as the server answers.
 */
public class MucStateReadDetailActivity extends SimpleTopbarActivity {

    private YYMucMessageDetail detail;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_muc_read_detail);
        ((TextView) findViewById(R.id.muc_read_title)).setText(getIntent().getStringExtra("TITLE"));
        MessageHandler.getInstance().loadMucReadStateDetail(getIntent().getStringExtra("EXTRA_CHAT_GROUP_ID"),
                getIntent().getStringExtra("MESSAGE_PID"), new YYIMCallBack<YYMucMessageDetail>() {
                    @Override
                    public void onSuccess(final YYMucMessageDetail object) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                detail = object;
                                show(R.id.muc_read_header, R.id.muc_read_list, R.string.im_read, detail.getRead());
                                show(R.id.muc_unread_header, R.id.muc_unread_list, R.string.im_unread, detail.getUnread());
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                    }
                });
    }

    /** "已读 (2)" over the members' names. */
    private void show(int header, int list, int word, List<YYChatGroupMembers.Member> members) {
        ((TextView) findViewById(header)).setText(getString(word) + " (" + (members == null ? 0 : members.size()) + ")");
        ViewGroup names = (ViewGroup) findViewById(list);
        names.removeAllViews();
        for (int i = 0; members != null && i < members.size(); i++) {
            TextView name = new TextView(this);
            name.setPadding(0, 16, 0, 16);
            name.setText(members.get(i).getName());
            names.addView(name);
        }
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.im_read_detail_title);
    }
}
