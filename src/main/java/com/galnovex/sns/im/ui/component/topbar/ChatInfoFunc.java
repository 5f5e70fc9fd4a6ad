package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.ChatGroupInfoActivity;
import com.galnovex.sns.im.activity.ChatInfoActivity;
import com.galnovex.sns.im.activity.PubAccountInfoActivity;

/**
 * The chat screen's right function: opens the info page of the current chat (public account,
 * group or single chat). The host must be ChatActivity.
 */
public class ChatInfoFunc extends BaseTopImageBtnFunc {

    public ChatInfoFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.chat_info_func;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.im_chat_info;
    }

    @Override
    public void onclick(View view) {
        ChatActivity activity = (ChatActivity) getActivity();
        if (activity.isPubaccountChat()) {
            PubAccountInfoActivity.start(activity, activity.getChatGroupId());
        } else if (activity.isMultiChat()) {
            Intent intent = new Intent(activity, ChatGroupInfoActivity.class);
            intent.putExtra(ChatGroupInfoActivity.EXTRA_CHAT_GROUP_ID, activity.getChatGroupId());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ChatInfoActivity.class);
            intent.putExtra(ChatInfoActivity.EXTRA_CHAT_GROUP_ID, activity.getChatGroupId());
            intent.putExtra(ChatInfoActivity.EXTRA_CHAT_GROUP_TYPE, activity.getChatType());
            activity.startActivity(intent);
        }
    }
}
