/*
 * Lets the user edit a chat group's name and submit it through YYIMChatManager. The current name
 * and the group id arrive as intent extras. init fills the EditText, puts the cursor at the end,
 * and refreshes the top bar action after every text change. reName checks the length and sends the
 * request. Its callbacks post messages to ChatGroupInfoHandler, which holds the activity only
 * weakly; on failure it shows a toast, and on success it returns the new name as a RESULT_OK
 * result and finishes the activity.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.ui.component.topbar.ChatGroupRenameFunc;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 修改群名称页面 <br>
 */
public class ChatGroupRenameActivity extends SimpleTopbarActivity {

    /**
     * Message codes that ChatGroupInfoHandler switches on. The failure code carries the toast text
     * in Message.obj; the success code carries nothing.
     */
    private static final int                 SHOW_FALIED_MEG = 1;
    private static final int                 RENAME_SECCESS = 2;

    /**
     * Returned by getTopbarRightFuncArray, so the top bar builds a single ChatGroupRenameFunc
     * action on the right.
     */
    private static Class<?>[]                TopBarRightFuncArray = { ChatGroupRenameFunc.class };

    /**
     * Serves both as the incoming extra holding the current name and as the key for the new name
     * in the result intent.
     */
    public static final String               EXTRA_CHATGROUP_NAME = "EXTRA_CHATGROUP_NAME";
    public static final String               EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";

    private String                           mChatGroupId;
    private String                           mChatGroupName;
    public  EditText                         mChatGroupNameEV;
    private ImageView                        mClearIV;
    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. Rename callbacks post to it rather than touching views directly.
     */
    private ChatGroupInfoHandler             handler         = new ChatGroupInfoHandler(this);

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chatgroup_rename);
        mChatGroupNameEV = (EditText) findViewById(R.id.chatgroup_rename);
        mClearIV = (ImageView) findViewById(R.id.clear_text);
        // The name extra must be present, because init reads its length to place the cursor.
        mChatGroupName = getIntent().getStringExtra(EXTRA_CHATGROUP_NAME);
        mChatGroupId = getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
        init();
    }

    private void init() {
        resetTopbarTitle(getString(R.string.im_group_name));
        mChatGroupNameEV.setText(mChatGroupName);
        // Puts the cursor after the last character. For example, a 6-character name gives position
        // 6, so typing appends to the name.
        Selection.setSelection(mChatGroupNameEV.getText(), mChatGroupName.length());
        mChatGroupNameEV.requestFocus();

        mClearIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which refreshes the top bar action
                // like any other edit.
                mChatGroupNameEV.setText("");
            }
        });
        mChatGroupNameEV.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshFuncView();
            }
        });
    }

    public String getOldChatGroupName () {
        return mChatGroupName;
    }

    public String getNewChatGroupName () {
        return mChatGroupNameEV.getText().toString();
    }

    /**
     * An empty name is dropped silently. A name longer than 20 String.length units shows the limit
     * toast and sends nothing, so a 21-character name never reaches the server.
     */
    public void reName(final String name) {
        if (name.length() == 0){
            return;
        } else if (name.length() > 20){
            ToastUtil.showShort(ChatGroupRenameActivity.this, getString(R.string.im_group_name_limit));
            return;
        }

        YYIMChatManager.getInstance().renameChatGroup(mChatGroupId, name, new YYIMCallBack() {

            @Override
            public void onSuccess(Object object) {
                // The field is updated before posting, because the handler reads it to build the
                // result intent.
                mChatGroupName = name;
                handler.sendEmptyMessage(RENAME_SECCESS);
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int code, String errmsg) {
                // Each listed code posts a failure message with its own string. Any other code
                // falls to default, and nothing is shown.
                switch (code) {
                    case 4001:
                        handler.obtainMessage(SHOW_FALIED_MEG, getString(R.string.im_disconnect)).sendToTarget();
                        break;
                    case 5003:
                        handler.obtainMessage(SHOW_FALIED_MEG, getString(R.string.im_no_right_modify_name)).sendToTarget();
                        break;
                    case 2000:
                        handler.obtainMessage(SHOW_FALIED_MEG, getString(R.string.im_sever_noresponse)).sendToTarget();
                        break;
                    case 0:
                        handler.obtainMessage(SHOW_FALIED_MEG, getString(R.string.im_unknown_error)).sendToTarget();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    protected Object getTopbarTitle() {
        return getResources().getString(R.string.chatgroup_info_title, String.valueOf(1000));
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        return TopBarRightFuncArray;
    }

    private static class ChatGroupInfoHandler extends Handler {

        WeakReference<ChatGroupRenameActivity> reference;

        ChatGroupInfoHandler(ChatGroupRenameActivity activity) {
            reference = new WeakReference<>(activity);
        }

        ChatGroupRenameActivity getActivity() {
            return reference.get();
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_FALIED_MEG:
                    ToastUtil.showLong(getActivity(), msg.obj.toString());
                    break;
                case RENAME_SECCESS:
                    ToastUtil.showShort(getActivity(), getActivity().getString(R.string.im_modify_name_success));
                    // The result carries the saved name under EXTRA_CHATGROUP_NAME with RESULT_OK
                    // for the activity that started this screen, and then this screen finishes.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_CHATGROUP_NAME, getActivity().mChatGroupName);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
            }
        }
    }

}
