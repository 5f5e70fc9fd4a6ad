package com.galnovex.sns.im.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.message.YYMucMessageDetail;

/**
 * The read state of one group message (EXTRA_CHAT_GROUP_ID, MESSAGE_PID): the group's name
 * (TITLE) and the number of members that have not read it (COUNT); the detail is loaded from the
 * server.
 */
public class MucStateReadDetailActivity extends SimpleTopbarActivity {

    private YYMucMessageDetail detail;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_muc_read_detail);
        ((TextView) findViewById(R.id.muc_read_title)).setText(getIntent().getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.muc_read_count)).setText(
                getString(R.string.im2_unread) + " " + getIntent().getIntExtra("COUNT", 0));
        MessageHandler.getInstance().loadMucReadStateDetail(getIntent().getStringExtra("EXTRA_CHAT_GROUP_ID"),
                getIntent().getStringExtra("MESSAGE_PID"), new YYIMCallBack<YYMucMessageDetail>() {
                    @Override
                    public void onSuccess(YYMucMessageDetail object) {
                        detail = object;
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                    }
                });
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.im2_read_detail_title);
    }
}
